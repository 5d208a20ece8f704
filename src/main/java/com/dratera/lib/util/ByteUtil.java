/*
 * Converts objects to and from byte arrays with standard Java serialization, so the values must be
 * Serializable. Both directions return null for null input or on failure, logging the error
 * instead of throwing.
 */
package com.dratera.lib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 对象和字节数组的序列化
 */
public class ByteUtil {

    /**
     * 集合先复制为ArrayList(protobuf的列表不能序列化)
     */
    public static byte[] toBytes(Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof Collection)
            obj = new ArrayList<Object>((Collection<?>) obj);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            // An object that is not Serializable throws NotSerializableException, which is an
            // IOException, so the method returns null.
            out.writeObject(obj);
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            MLog.e("ByteUtil", "serialize " + obj.getClass(), e);
            return null;
        }
    }

    public static Object toObject(byte[] bytes) {
        if (bytes == null)
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            MLog.e("ByteUtil", "deserialize", e);
            return null;
        }
    }
}
