package com.cymelia.parc.pda.util;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.RufObject;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract public class Util {

   // reads an object saved with its relations stored aside: an optional saved
   // Jos version, the object itself, then an Array of (RufObject, TypeMap) pairs.
   // The current Jos version is restored afterwards.
   static public Object UnSerializeObjectRelationsAside(String str_filename) throws IOException,
                                                                                ClassNotFoundException {
      FileInputStream fistream = null;
      BufferedInputStream bufinstream = null;
      ObjectInputStream objstream = null;
      Object obj_return = null;
      int i_currentJosVersion = PPDRoot.getJosVersion();
      try {
         fistream = new FileInputStream(str_filename);
         bufinstream = new BufferedInputStream(fistream, 2048);
         objstream = new ObjectInputStream(bufinstream);
         obj_return = objstream.readObject();
         try {
            // files without a version start directly with the object
            Integer i_SavedJosVersion = (Integer) obj_return;
            PPDRoot.setJosVersion(i_SavedJosVersion);
            obj_return = objstream.readObject();
         } catch (ClassCastException e) {
            PPDRoot.setJosVersion(0);
         }
         Array ObjRelationsArray = (Array) objstream.readObject();
         int i_size = ObjRelationsArray.size();
         for (int i = 0; i < i_size; i += 2) {
            ((RufObject) ObjRelationsArray.at(i)).setRelations((TypeMap) ObjRelationsArray.at(i + 1));
         }
         return obj_return;
      } finally {
         PPDRoot.setJosVersion(i_currentJosVersion);
         if (objstream != null) {
            objstream.close();
         }
      }
   }

   // a class to model the colour data + a repeat of the colour model,
   // so we don't need to pass by reference a pixel array. It'll need to be 
   // cast into byte or int, depending on the value of getPixelSize
   static public class ImageAndModelHolder {
      public int[] m_i_Pixels;
      public byte[] m_by_Pixels;
      public ColorModel m_colorModel;
   }
   
   // an utility function to read out the pixels of an Image along
   // with the ColorModel used to interpret them - returns false if failed
   static public boolean getAwtPixelsAndModel(Image img, ImageAndModelHolder holder) {
      PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, false);
      try { 
         grabber.grabPixels();
      } catch (InterruptedException e) {
         DebugOutput.println("getAwtPixelsAndModel interrupted");
         return false;
      }
      grabber.getStatus();
      holder.m_colorModel = grabber.getColorModel();
      if (holder.m_colorModel == null) {
         return false;
      }
      Object obj = grabber.getPixels();
      int i_pixelSize = holder.m_colorModel.getPixelSize();
      switch (i_pixelSize) {
      case 1:
         holder.m_by_Pixels = (byte[])obj;
          break;
      case 2:
         holder.m_by_Pixels = (byte[])obj;
          break;
      case 8:
         holder.m_by_Pixels = (byte[])obj;
          break;
      default:
         holder.m_i_Pixels = (int[])obj;
      }
      return true;
   }
   
   // serialize in a convenient required portable - non proprietary pixel type
   static public void Serialize(Image img, ObjectOutputStream out) throws IOException{
      // we'll be using the default colour model, RGB type
      
      // and a dummy container for the retrieved pix
      ImageAndModelHolder holder = new ImageAndModelHolder();
      // get the default colour model
      ColorModel rgbModel = ColorModel.getRGBdefault();
      // we need to retrieve the pixels in the default format
      if (!Util.getAwtPixelsAndModel(img, holder)) {
         throw new NotSerializableException("Image - no pixels and/or model");
      }
      ColorModel holderModel = holder.m_colorModel;
      boolean b_convert = !holderModel.equals(rgbModel);
      
      if (holder.m_by_Pixels != null) {
         int i_length = holder.m_by_Pixels.length;
         byte[] by_pixels = holder.m_by_Pixels;
         out.writeInt(holder.m_by_Pixels.length);
         if (b_convert) {
            for (int i = 0; i < i_length; i++) {
               out.writeInt(holderModel.getRGB(by_pixels[i]));
            }
         } else {
            for (int i = 0; i < i_length; i++) {
               out.writeInt(by_pixels[i]);
            }
         }
      } else { // in int pixels format
         int i_length = holder.m_i_Pixels.length;
         int[] i_pixels = holder.m_i_Pixels;
         out.writeInt(holder.m_i_Pixels.length);
         
         if (b_convert) {
            for (int i = 0; i < i_length; i++) {
               out.writeInt(holderModel.getRGB(i_pixels[i]));
            }
         } else {
            for (int i = 0; i < i_length; i++) {
               out.writeInt(i_pixels[i]);
            }
         }
      }
   }
   
   // unserialize and return as an Awt image (possibly a wrapper for having to
   // store the image in anything else than an awt image)
   static public Image UnSerializeAwtImage(ObjectInputStream in,
                                           int i_width, int i_height) 
                                              throws IOException, ClassNotFoundException {
      int i_length = in.readInt();
      int[] i_Pixels = new int[i_length];
      for (int i = 0; i < i_length; i++) {
         i_Pixels[i] = in.readInt();
      }
      MemoryImageSource miSource = new MemoryImageSource(i_width, 
                                                         i_height,
                                                         ColorModel.getRGBdefault(),
                                                         i_Pixels, 0, i_width);
      return Toolkit.getDefaultToolkit().createImage(miSource);
   }
      
   
   // in part to convert between pixel arrays of different formats
   public static int[] toSingleDimIntArray(byte[][] by_data) {
      int i_height = by_data.length;
      int i_width = by_data[0].length;
      int[] i_return = new int[i_width * i_height];
      int i_index = 0;
      for (int i_y = 0; i_y < i_height; i_y++) {
         for (int i_x = 0; i_x < i_width; i_x++) {
            i_return[i_index++] = by_data[i_y][i_x];
         }
      }
      return i_return;
   }

   public static int[] toSingleDimIntArray(int[][] i_data) {
      int i_height = i_data.length;
      int i_width = i_data[0].length;
      int[] i_return = new int[i_width * i_height];
      int i_index = 0;
      for (int i_y = 0; i_y < i_height; i_y++) {
         for (int i_x = 0; i_x < i_width; i_x++) {
            i_return[i_index++] = i_data[i_y][i_x];
         }
      }
      return i_return;
   }

   public static int[] toSingleDimIntArray(short[][] s_data) {
      int i_height = s_data.length;
      int i_width = s_data[0].length;
      int[] i_return = new int[i_width * i_height];
      int i_index = 0;
      for (int i_y = 0; i_y < i_height; i_y++) {
         for (int i_x = 0; i_x < i_width; i_x++) {
            i_return[i_index++] = s_data[i_y][i_x];
         }
      }
      return i_return;
   }
   
   /** destructive append - keep first list  */
   public static DList nappend(DList list1, DList list2) {
      if (list1 == null) return list2;
      if (list2 == null) return list1;
      list1.splice(list1.size(), list2);
      return list1;
   }
   /** non destructive append - keep first list  */
   public static DList append(DList l1, DList l2) {
       // we prevent the destructive action on the arguments
     return nappend((DList)l1.clone(), (DList)l2.clone());
   }
   
   @SuppressWarnings("unchecked")
   public static ArrayList appendCollection(Collection< Collection<Object> > list_list) {
      ArrayList res = new ArrayList();
      for (Collection constituent_list : list_list) {
         res.addAll(constituent_list);
      }
      return res;
   }

   public static DList appendCollection(DList dlist_dlist) {
      // create our new list
      DList res = new DList();
      
      Enumeration iterator = dlist_dlist.elements();
      while (iterator.hasMoreElements()) {
         // let's assume that the collection is not all jacked 
         DList this_dlist = (DList) iterator.nextElement();
         res = append(res, this_dlist);
      }
      return res;
   }
   /** destructive prepend  */
   public static DList nprepend(DList list1, DList list2) {
      if (list1 == null) return list2;
      if (list2 == null) return list1;
      list1.splice(0, list2);
      return list1;
   }
   public static HashSet append(HashSet l1, HashSet l2) {
      // size is an upper bound
      HashSet new_hs = new HashSet( (int) ((l1.size() + l2.size())*1.33));
      
      Iterator iterator = l1.iterator();
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         new_hs.add(obj);
      }
      
      iterator = l2.iterator();
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         new_hs.add(obj);
      }
      return new_hs;
   }
   
   /** non destructive prepend  */
   public static DList prepend(DList l1, DList l2) {
     return nprepend((DList)l1.clone(), (DList)l2.clone());
   }
   
   public static DList setDifference(DList l1, DList l2) {
      DList result = new DList();
      Enumeration iterator = l1.elements();
      while (iterator.hasMoreElements()) {
         Object obj = iterator.nextElement();
         if (!l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   public static ArrayList setDifference(ArrayList l1, ArrayList l2) {
      ArrayList result = new ArrayList();
      Iterator iterator = l1.iterator();
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         if (!l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   // removes all the items of items_to_remove from list
   public static void removeAll(ArrayList list, ArrayList items_to_remove) {
      Iterator items_to_remove_iterator = items_to_remove.iterator();
      while (items_to_remove_iterator.hasNext()) {
         Object item_to_remove = items_to_remove_iterator.next();
         list.remove(item_to_remove);
      }
   }
   
   public static <T> HashSet<T> setDifference(HashSet<T> l1, HashSet<T> l2) {
      HashSet<T> result = new HashSet<T>();
      Iterator<T> iterator = l1.iterator();
      while (iterator.hasNext()) {
         T obj = iterator.next();
         if (!l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }

   // removes the objects in hs from al
   public static <T> ArrayList<T> setDifference(ArrayList<T> al, HashSet<T> hs) {
      ArrayList<T> result = new ArrayList<T>();
      Iterator<T> iterator = al.iterator();
      while (iterator.hasNext()) {
         T obj = iterator.next();
         if (!hs.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   public static DList setIntersection(DList l1, DList l2) {
      DList result = new DList();
      Enumeration iterator = l1.elements();
      while (iterator.hasMoreElements()) {
         Object obj = iterator.nextElement();
         if (l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   public static <T> HashSet<T>  setIntersection(HashSet<T>  l1, HashSet<T>  l2) {
      Iterator<T> iterator = l1.iterator();
      HashSet<T> result = new HashSet<T>();
      while (iterator.hasNext()) {
         T obj = iterator.next();
         if (l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   public static <T> ArrayList<T> setIntersection(ArrayList<T> l1, ArrayList<T> l2) {
      Iterator<T> iterator = l1.iterator();
      ArrayList<T> result = new ArrayList<T>();
      while (iterator.hasNext()) {
         T obj = iterator.next();
         if (l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   public static int setIntersectionSize(HashSet l1, HashSet l2) {
      Iterator iterator = l1.iterator();
      int shared_item_count = 0;
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         if (l2.contains(obj)) {
            shared_item_count++;
         }
      }
      return shared_item_count;
   }
   
   public static DList setUnion(DList l1, DList l2) {
      DList result = (DList)l2.clone();
      Enumeration iterator = l1.elements();
      while (iterator.hasMoreElements()) {
         Object obj = iterator.nextElement();
         if (!l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   public static ArrayList setUnion(ArrayList l1, ArrayList l2) {
      ArrayList result = (ArrayList)l2.clone();
      Iterator iterator = l1.iterator();
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         if (!l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
  
   public static DList mergeLists(DList list1, DList list2) {
      if (list1 == null) return list2;
      if (list2 == null) return list1;

      // cloning the longer list here
      DList list_main=null, list_sup=null;
      if (list1.size() > list2.size()) {
         list_main = (DList) list1.clone();
         list_sup = list2;
      } else {
         list_main = (DList) list2.clone();
         list_sup = list1;
      }
      // now we traverse the shorter list, adding each element to the clone if it is not in
      Enumeration it = list_sup.elements(); 
      while (it.hasMoreElements()) {
        Object o = it.nextElement();
        if (!list_main.contains(o)) {
          list_main.add(o);
        }
      }
      return list_main;
   }
   
   public static DList setUnionReturnDList(DList list, HashSet hs) {
      HashSet res_hs = (HashSet)hs.clone();
      Enumeration iterator = list.elements();
      while (iterator.hasMoreElements()) {
         Object obj = iterator.nextElement();
         if (!hs.contains(obj)) {
            res_hs.add(obj);
         }
      }
      return hashSetToDList(res_hs);
   }
      
   public static DList setUnionReturnDList(HashSet hs1, HashSet hs2) {
      return hashSetToDList(setUnion(hs1,hs2));
   }
      
   public static HashSet setUnionReturnHashSet(DList list, HashSet hs) {
      HashSet res_hs = (HashSet)hs.clone();
      Enumeration iterator = list.elements();
      while (iterator.hasMoreElements()) {
         Object obj = iterator.nextElement();
         if (!hs.contains(obj)) {
            res_hs.add(obj);
         }
      }
      return res_hs;
   }
   
   public static HashSet setUnion(HashSet hs1, HashSet hs2) {
      // we clone
      HashSet res_hs = (HashSet)hs2.clone();
      Iterator iterator = hs1.iterator();
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         if (!hs2.contains(obj)) {
            res_hs.add(obj);
         }
      }      
      return res_hs;
   }

   public static DList firstn(int n, DList list) {
      if (list.size() < n) { return((DList)list.clone());}
      DList result = new DList();
      Enumeration iterator = list.elements();
      int count = 0;
      while (count < n) {
         Object o = iterator.nextElement();
         result.add(o);
         count++;
      }
      
      return result;
   }

   public static DList nthCdr(int n, DList list) {
      int size = list.size();
      Enumeration iterator = list.elements();
      DList result = new DList();
      
      if (n <= 0) {return (DList)list.clone();}
      if (n >= size) {return new DList();}
      
      for (int i = 0; i < n; i++) {
         iterator.nextElement();
      }
      while (iterator.hasMoreElements()) {
         result.add(iterator.nextElement());
      }
      return result;
   }
   
   
   public static <T> ArrayList<T> firstn(int n, ArrayList<T> list) {
      if (list.size() < n) { return((ArrayList<T>)list.clone());}
      ArrayList<T> result = new ArrayList<T>();
      for (int i = 0; i < n; i++) {
         result.add(list.get(i));
      }
      return result;
   }
   
   public static <T> ArrayList<T> nthCdr(int n, ArrayList<T> list) {
      // well, we're now in an array list, so we could easily do a cdr too.
      int size = list.size();
      if (list.size() < n) { return new ArrayList<T>();}
      ArrayList<T> result = new ArrayList<T>();
      for (int i = n; i < size; i++) {
         result.add(list.get(i));
      }
      return result;
   }
   
   // indentical in terms of contained elements - this ASSUMES THAT THE LISTS
   // HAVE BEEN SORTED first, since arrays, hashsets and dlist do not provide a comparable
   // interface.
   public static boolean areSortedDListsIdentical(DList list1, DList list2) {
      if (list1.size() != list2.size()) return false;
      Enumeration iterator1 = list1.elements();
      Enumeration iterator2 = list2.elements();
      while (iterator1.hasMoreElements()) {
         if (iterator1.nextElement() != iterator2.nextElement()) return false;
      }
      return true;
   }
   
   public static DList removePPDRootDuplicates(DList list) {
      // sorts the given list in place by PPD id, then keeps only the first of
      // each run of identical objects
      DList new_list = new DList();
      Object last_object = null;
      Enumeration iterator = list.elements();
      Sorting.sort(list, PPDRoot.ms_ppdid_comparator);
      while (iterator.hasMoreElements()) {
         Object this_object = iterator.nextElement();
         if (this_object != last_object) {
            new_list.add(this_object);
            last_object = this_object;
         }
      }
      return new_list;
   }
   
   public static DList orderedSetToDList(OrderedSet os) {
      DList dlist = new DList();
      Enumeration iterator = os.elements();
      while (iterator.hasMoreElements()) {
         dlist.add(iterator.nextElement());
      }
      return dlist;
   }
   
   public static Hashtable dlistToHashtable(DList dlist) {
      Enumeration iterator = dlist.elements();
      Hashtable ht = new Hashtable(dlist.size()*2);
      while (iterator.hasMoreElements()) {
         Object object = iterator.nextElement();
         ht.put(object, object);
      }
      return ht;
   }
   
   public static DList hashtableToDList(Hashtable ht) {
      Enumeration iterator = ht.elements();
      DList dlist = new DList();
      while (iterator.hasMoreElements()) {
         Object object = iterator.nextElement();
         dlist.add(object);
      }
      return dlist;
   }
   public static DList hashSetToDList(HashSet hs) {
      Iterator iterator = hs.iterator();
      DList dlist = new DList();
      while (iterator.hasNext()) {
         Object object = iterator.next();
         dlist.add(object);
      }
      return dlist;
   }
   public static ArrayList hashSetToArrayList(HashSet hs) {
      Iterator iterator = hs.iterator();
      ArrayList list = new ArrayList();
      while (iterator.hasNext()) {
         Object object = iterator.next();
         list.add(object);
      }
      return list;
   }
   public static DList mapValuesToDList(Map map) {
      Iterator iterator = map.values().iterator();
      DList dlist = new DList();
      while (iterator.hasNext()) {
         Object object = iterator.next();
         dlist.add(object);
      }
      return dlist;
   }
   
   public static DList listToDList(List list) {
      Iterator iterator = list.iterator();
      DList dlist = new DList();
      while (iterator.hasNext()) {
         Object object = iterator.next();
         dlist.add(object);
      }
      return dlist;
   }

   
   public static DList toDList(Iterable<?> iterable) {
		DList result = new DList();
		for (Object element : iterable) 
			result.add(element);
		return result;
   }
   
   public static ArrayList dListToArrayList(DList dlist) {
      Enumeration iterator = dlist.elements();
      ArrayList array_list = new ArrayList();
      while (iterator.hasMoreElements()) {
         Object object = iterator.nextElement();
         array_list.add(object);
      }
      return array_list;
   }
   
  public static DList arrayListToDList(ArrayList al) {
    DList dlist = new DList();
    for (int i = 0; i < al.size(); i++) {
      dlist.add(al.get(i));
    }
    return dlist;
  }

  public static DList collectionToDList(Collection collection) {
    DList dlist = new DList();
    Iterator item_iterator = collection.iterator();
    while (item_iterator.hasNext()) {
      dlist.add(item_iterator.next());
    }
    return dlist;
  }
   
   public static HashSet dListToHashSet(DList dlist) {
      Enumeration iterator = dlist.elements();
      HashSet hs = new HashSet(dlist.size()*2);
      while (iterator.hasMoreElements()) {
         Object object = iterator.nextElement();
         hs.add(object);
      }
      return hs;
   }
   
   /** true if all the items are contained by hset */
   public static boolean hashSetContainsDList(HashSet hset, DList dlist) {
      Enumeration iterator = dlist.elements();
      while (iterator.hasMoreElements()) {
         Object object = iterator.nextElement();
         if (!hset.contains(object)) return false;
      }
      return true;
   }
   
   public static void removeObjectsOfTypeFromDList(String type_name, DList dlist) {
      Enumeration eterator = dlist.elements();
      HashSet objects_to_remove = new HashSet();
      while (eterator.hasMoreElements()) {
         Object item = eterator.nextElement();
         if (item.getClass().getName().contains(type_name)) {
            objects_to_remove.add(item);
         }
      }
      // and remove anything marked for removal
      Iterator iterator = objects_to_remove.iterator();
      while (iterator.hasNext()) {
         Object item = iterator.next();
         dlist.remove(item);
      }
   }
}
