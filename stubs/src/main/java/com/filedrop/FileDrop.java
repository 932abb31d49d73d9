// Stand-in for the FileDrop drag-and-drop helper (com.filedrop.FileDrop): files dropped on a component
// are handed to a listener, by a java.awt.dnd DropTarget set on that component. Accepts Java file
// lists and text/uri-list drops (as X11 desktops send them).
package com.filedrop;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class FileDrop {
    public interface Listener {
        void filesDropped(File[] files);
    }

    public FileDrop(Component component, final Listener listener) {
        new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent e) {
                e.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    File[] files = filesOf(e.getTransferable());
                    if (files.length > 0) listener.filesDropped(files);
                    e.dropComplete(files.length > 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.dropComplete(false);
                }
            }
        }, true);
    }

    static File[] filesOf(Transferable t) throws Exception {
        List<File> files = new ArrayList<>();
        if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            for (Object f : (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor)) files.add((File) f);
        } else {
            DataFlavor uriList = new DataFlavor("text/uri-list;class=java.lang.String");
            if (t.isDataFlavorSupported(uriList))
                for (String line : ((String) t.getTransferData(uriList)).split("\r?\n"))
                    if (line.startsWith("file:")) files.add(new File(new URI(line.trim())));
        }
        return files.toArray(new File[0]);
    }
}
