/*
 * Stand-in for the protocol's payload codec (com.selrovel.pack.common, not served): here the "p"
 * codec is Java serialization of the models.
 */
package com.selrovel.pack.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class Cast {

    Cast() {
    }

    public byte[] pack(Serializable model) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream stream = new ObjectOutputStream(out);
            stream.writeObject(model);
            stream.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Null when the bytes are not a packed model of that type. */
    public Object cast(byte[] bytes, final Class<?> type) {
        try {
            ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    try {
                        return Class.forName(desc.getName(), false, type.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        return super.resolveClass(desc);
                    }
                }
            };
            Object obj = stream.readObject();
            return type.isInstance(obj) ? obj : null;
        } catch (Exception e) {
            return null;
        }
    }
}
