/*
 * Turns any Serializable object into a string by Java object serialization followed by
 * ByteCodec.encode, and reverses both steps to get it back. IO and class-loading failures are
 * rethrown as DDException with code 5.
 */
package com.galdalix.common.serial;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.util.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Methods for serializing and deserializing objects. 
 */
public class SerializableCodec {

  public static String serializeToString(Serializable obj) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      ObjectOutputStream objOut = new ObjectOutputStream(bytes);
      objOut.writeObject(obj);
      // Closing the ObjectOutputStream flushes its buffered data into the byte array, so it must
      // happen before toByteArray or the encoded bytes would be incomplete.
      objOut.close();
      String result = ByteCodec.encode(bytes.toByteArray());
      return result;
    } catch (IOException e) {
      throw new DDException(5, e);
    }
  }
  
  public static Object deserializeFromString(String str) {
    try {
      byte[] bytes = ByteCodec.decode(str);
      ByteArrayInputStream bIn = new ByteArrayInputStream(bytes);
      ObjectInputStream oIn = new ObjectInputStream(bIn);
      Object result = oIn.readObject();
      oIn.close();
      return result;
    } catch (ClassNotFoundException e) {
      throw new DDException(5, e);
    } catch (IOException e) {
      throw new DDException(5, e);
    }
  }

  private SerializableCodec() {
    //Hide the constructor, all methods are static in this class
  }


  
}
