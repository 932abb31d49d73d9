package com.cymelia.parc.pda.graph.weightedmatching;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

public class FileLocator {

  /**
   * Tries the classpath first, then the file system. Returns null when neither can be opened.
   */
  public InputStream inputStreamFromName(String name) {
    URL url = this.getClass().getResource(name);
    if (url == null) {
      File file;
      // An absolute path (a drive path on Windows) is taken as it is. Names shorter than two
      // characters are taken relative to user.dir unless absolute.
      if ((name.length() > 1 && name.charAt(1) == ':') || new File(name).isAbsolute()) {
          file = new File(name);
      }
      else {
        String dir = System.getProperty("user.dir");
        // Forward slashes keep the joined path uniform.
        dir = dir.replace('\\', '/');
        file = new File(dir + "/" + name);
      }
      if (file.canRead())  {
        try {
          url = file.toURL();
        }
        catch (MalformedURLException ex){
          ex.printStackTrace();
        }
      }
    }
    if (url == null) return null;
    try {
      return url.openStream();
    }
    catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Writes the resource if it is found as a file on the classpath (one inside a jar cannot be
   * written: null is returned). Otherwise it creates the file, relative to user.dir unless a
   * drive path is given.
   */
  public OutputStream outputStreamFromName(String name) {
    URL url = this.getClass().getResource(name);
    if (url == null) {
      String fileName = name;
      if ((name.length() < 2 || name.charAt(1) != ':') && !new File(name).isAbsolute()) {
        String dir = System.getProperty("user.dir");
        dir = dir.replace('\\', '/');
        fileName = dir + "/" + name;
      }
      try {
        return new FileOutputStream(fileName);
      }
      catch (FileNotFoundException ex) {
        ex.printStackTrace();
        return null;
      }
    }

    else {
      try {
        if (url.getProtocol().equals("file"))
          return new FileOutputStream(new File(url.toURI()));
        URLConnection urlConnection = url.openConnection();
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches (false);
        return urlConnection.getOutputStream();
      }
      catch (IOException | URISyntaxException ex) {
        ex.printStackTrace();
        return null;
      }
    }
  }

}
