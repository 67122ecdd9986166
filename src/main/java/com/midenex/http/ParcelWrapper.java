/*
 * Wraps one android.os.Parcel and forwards almost every call to it unchanged, so all reads and
 * writes share that parcel's single data position and must be read back in the order and with the
 * types they were written. Only writeParcelable and readParcelable add a format of their own: an
 * int presence flag ahead of the payload, so values written by one must be read by the other. Call
 * recycle last, once no more reads or writes are needed.
 */
package com.midenex.http;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.FileDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParcelWrapper
{
	/**
	 * The one parcel every method delegates to; it is set once in the constructor and never
	 * checked, so a null parcel fails with a NullPointerException at the first call.
	 */
	private Parcel parcel;

	public ParcelWrapper(Parcel parcel)
	{
		super();

		this.parcel = parcel;
	}

	@Override
	public boolean equals(Object obj)
	{
		return parcel.equals(obj);
	}

	@Override
	public int hashCode()
	{
		return parcel.hashCode();
	}

	@Override
	public String toString()
	{
		return parcel.toString();
	}

	/**
	 * Hands the parcel back to the platform pool; the wrapper keeps its reference, so no method
	 * should be called afterwards.
	 */
	public final void recycle()
	{
		parcel.recycle();
	}

	public final int dataSize()
	{
		return parcel.dataSize();
	}

	public final int dataAvail()
	{
		return parcel.dataAvail();
	}

	/**
	 * Reads advance from this position, so after writing, rewind with setDataPosition(0) before
	 * reading: writeInt(5) moves it from 0 to 4, and after setDataPosition(0) readInt returns 5.
	 */
	public final int dataPosition()
	{
		return parcel.dataPosition();
	}

	public final int dataCapacity()
	{
		return parcel.dataCapacity();
	}

	public final void setDataSize(int size)
	{
		parcel.setDataSize(size);
	}

	public final void setDataPosition(int pos)
	{
		parcel.setDataPosition(pos);
	}

	public final void setDataCapacity(int size)
	{
		parcel.setDataCapacity(size);
	}

	/**
	 * Returns the raw bytes of the parcel, which unmarshall can load into another parcel; a parcel
	 * holding binders cannot be marshalled.
	 */
	public final byte[] marshall()
	{
		return parcel.marshall();
	}

	/**
	 * Loads bytes from marshall; callers rewind with setDataPosition(0) before reading them back.
	 */
	public final void unmarshall(byte[] data, int offest, int length)
	{
		parcel.unmarshall(data, offest, length);
	}

	public final void appendFrom(Parcel p, int offset, int length)
	{
		parcel.appendFrom(p, offset, length);
	}

	public final boolean hasFileDescriptors()
	{
		return parcel.hasFileDescriptors();
	}

	/**
	 * Pairs with enforceInterface on the receiving side, which throws a SecurityException when the
	 * name read from the parcel is not the one expected.
	 */
	public final void writeInterfaceToken(String interfaceName)
	{
		parcel.writeInterfaceToken(interfaceName);
	}

	public final void enforceInterface(String interfaceName)
	{
		parcel.enforceInterface(interfaceName);
	}

	public final void writeByteArray(byte[] b)
	{
		parcel.writeByteArray(b);
	}

	public final void writeByteArray(byte[] b, int offest, int len)
	{
		parcel.writeByteArray(b, offest, len);
	}

	public final void writeInt(int val)
	{
		parcel.writeInt(val);
	}

	public final void writeLong(long val)
	{
		parcel.writeLong(val);
	}

	public final void writeFloat(float val)
	{
		parcel.writeFloat(val);
	}

	public final void writeDouble(double val)
	{
		parcel.writeDouble(val);
	}

	public final void writeString(String val)
	{
		parcel.writeString(val);
	}

	public final void writeStrongBinder(IBinder val)
	{
		parcel.writeStrongBinder(val);
	}

	public final void writeStrongInterface(IInterface val)
	{
		parcel.writeStrongInterface(val);
	}

	public final void writeFileDescriptor(FileDescriptor val)
	{
		parcel.writeFileDescriptor(val);
	}

	public final void writeByte(byte val)
	{
		parcel.writeByte(val);
	}

	public final void writeMap(Map val)
	{
		parcel.writeMap(val);
	}

	public final void writeBundle(Bundle val)
	{
		parcel.writeBundle(val);
	}

	public final void writeList(List val)
	{
		parcel.writeList(val);
	}

	public final void writeArray(Object[] val)
	{
		parcel.writeArray(val);
	}

	public final void writeSparseArray(SparseArray<Object> val)
	{
		parcel.writeSparseArray(val);
	}

	public final void writeSparseBooleanArray(SparseBooleanArray val)
	{
		parcel.writeSparseBooleanArray(val);
	}

	public final void writeBooleanArray(boolean[] val)
	{
		parcel.writeBooleanArray(val);
	}

	/**
	 * Each create method allocates an array from the length stored in the parcel, while the
	 * matching read method fills an existing array whose length must equal the stored length.
	 */
	public final boolean[] createBooleanArray()
	{
		return parcel.createBooleanArray();
	}

	public final void readBooleanArray(boolean[] val)
	{
		parcel.readBooleanArray(val);
	}

	public final void writeCharArray(char[] val)
	{
		parcel.writeCharArray(val);
	}

	public final char[] createCharArray()
	{
		return parcel.createCharArray();
	}

	public final void readCharArray(char[] val)
	{
		parcel.readCharArray(val);
	}

	public final void writeIntArray(int[] val)
	{
		parcel.writeIntArray(val);
	}

	public final int[] createIntArray()
	{
		return parcel.createIntArray();
	}

	public final void readIntArray(int[] val)
	{
		parcel.readIntArray(val);
	}

	public final void writeLongArray(long[] val)
	{
		parcel.writeLongArray(val);
	}

	public final long[] createLongArray()
	{
		return parcel.createLongArray();
	}

	public final void readLongArray(long[] val)
	{
		parcel.readLongArray(val);
	}

	public final void writeFloatArray(float[] val)
	{
		parcel.writeFloatArray(val);
	}

	public final float[] createFloatArray()
	{
		return parcel.createFloatArray();
	}

	public final void readFloatArray(float[] val)
	{
		parcel.readFloatArray(val);
	}

	public final void writeDoubleArray(double[] val)
	{
		parcel.writeDoubleArray(val);
	}

	public final double[] createDoubleArray()
	{
		return parcel.createDoubleArray();
	}

	public final void readDoubleArray(double[] val)
	{
		parcel.readDoubleArray(val);
	}

	public final void writeStringArray(String[] val)
	{
		parcel.writeStringArray(val);
	}

	public final String[] createStringArray()
	{
		return parcel.createStringArray();
	}

	public final void readStringArray(String[] val)
	{
		parcel.readStringArray(val);
	}

	public final void writeBinderArray(IBinder[] val)
	{
		parcel.writeBinderArray(val);
	}

	public final IBinder[] createBinderArray()
	{
		return parcel.createBinderArray();
	}

	public final void readBinderArray(IBinder[] val)
	{
		parcel.readBinderArray(val);
	}

	/**
	 * Pairs with createTypedArrayList or readTypedList, which rebuild each element through the
	 * Creator of the same Parcelable class.
	 */
	public final <T extends Parcelable> void writeTypedList(List<T> val)
	{
		parcel.writeTypedList(val);
	}

	public final void writeStringList(List<String> val)
	{
		parcel.writeStringList(val);
	}

	public final void writeBinderList(List<IBinder> val)
	{
		parcel.writeBinderList(val);
	}

	public final <T extends Parcelable> void writeTypedArray(T[] val, int parcelableFlags)
	{
		parcel.writeTypedArray(val, parcelableFlags);
	}

	/**
	 * Writes a type tag before the value so readValue can rebuild it; readValue needs a class
	 * loader able to find any Parcelable classes.
	 */
	public final void writeValue(Object val)
	{
		parcel.writeValue(val);
	}

	/**
	 * Writes an int presence flag before the object so that null can be round-tripped; only
	 * readParcelable below understands this layout.
	 */
	public final void writeParcelable(Parcelable p, int parcelableFlags)
	{
		boolean exists = p != null;

		// Null writes just the 0 flag (4 bytes); non-null writes 1, followed by what
		// Parcel.writeParcelable writes.
		parcel.writeInt(exists ? 1 : 0);

		if (exists)
		{
			parcel.writeParcelable(p, parcelableFlags);
		}
	}

	public final void writeSerializable(Serializable s)
	{
		parcel.writeSerializable(s);
	}

	/**
	 * Writes an exception header as in a binder reply; readException on the other side throws the
	 * matching exception, while writeNoException writes a header for which it returns normally.
	 */
	public final void writeException(Exception e)
	{
		parcel.writeException(e);
	}

	public final void writeNoException()
	{
		parcel.writeNoException();
	}

	public final void readException()
	{
		parcel.readException();
	}

	public final void readException(int code, String msg)
	{
		parcel.readException(code, msg);
	}

	public final int readInt()
	{
		return parcel.readInt();
	}

	public final long readLong()
	{
		return parcel.readLong();
	}

	public final float readFloat()
	{
		return parcel.readFloat();
	}

	public final double readDouble()
	{
		return parcel.readDouble();
	}

	public final String readString()
	{
		return parcel.readString();
	}

	public final IBinder readStrongBinder()
	{
		return parcel.readStrongBinder();
	}

	public final ParcelFileDescriptor readFileDescriptor()
	{
		return parcel.readFileDescriptor();
	}

	public final byte readByte()
	{
		return parcel.readByte();
	}

	/**
	 * Fills outVal in place; the loader is used to find the classes of Parcelable values inside
	 * the map.
	 */
	public final void readMap(Map outVal, ClassLoader loader)
	{
		parcel.readMap(outVal, loader);
	}

	public final void readList(List outVal, ClassLoader loader)
	{
		parcel.readList(outVal, loader);
	}

	public final HashMap readHashMap(ClassLoader loader)
	{
		return parcel.readHashMap(loader);
	}

	public final Bundle readBundle()
	{
		return parcel.readBundle();
	}

	public final Bundle readBundle(ClassLoader loader)
	{
		return parcel.readBundle(loader);
	}

	public final byte[] createByteArray()
	{
		return parcel.createByteArray();
	}

	public final void readByteArray(byte[] val)
	{
		parcel.readByteArray(val);
	}

	public final ArrayList readArrayList(ClassLoader loader)
	{
		return parcel.readArrayList(loader);
	}

	public final Object[] readArray(ClassLoader loader)
	{
		return parcel.readArray(loader);
	}

	public final SparseArray readSparseArray(ClassLoader loader)
	{
		return parcel.readSparseArray(loader);
	}

	public final SparseBooleanArray readSparseBooleanArray()
	{
		return parcel.readSparseBooleanArray();
	}

	public final <T> ArrayList<T> createTypedArrayList(android.os.Parcelable.Creator<T> c)
	{
		return parcel.createTypedArrayList(c);
	}

	public final <T> void readTypedList(List<T> list, android.os.Parcelable.Creator<T> c)
	{
		parcel.readTypedList(list, c);
	}

	public final ArrayList<String> createStringArrayList()
	{
		return parcel.createStringArrayList();
	}

	public final ArrayList<IBinder> createBinderArrayList()
	{
		return parcel.createBinderArrayList();
	}

	public final void readStringList(List<String> list)
	{
		parcel.readStringList(list);
	}

	public final void readBinderList(List<IBinder> list)
	{
		parcel.readBinderList(list);
	}

	public final <T> T[] createTypedArray(android.os.Parcelable.Creator<T> c)
	{
		return parcel.createTypedArray(c);
	}

	public final <T> void readTypedArray(T[] val, android.os.Parcelable.Creator<T> c)
	{
		parcel.readTypedArray(val, c);
	}

	public final <T extends Parcelable> void writeParcelableArray(T[] value, int parcelableFlags)
	{
		parcel.writeParcelableArray(value, parcelableFlags);
	}

	public final Object readValue(ClassLoader loader)
	{
		return parcel.readValue(loader);
	}

	/**
	 * Reads the presence flag written by writeParcelable above; data written directly with
	 * Parcel.writeParcelable has no flag and would be misread here.
	 */
	public final <T extends Parcelable> T readParcelable(ClassLoader loader)
	{
		// Only a flag of exactly 1 leads to reading an object; any other value returns null
		// without consuming more data.
		boolean exists = (parcel.readInt() == 1);

		if (exists)
		{
			return parcel.readParcelable(loader);
		}

		return null;
	}

	public final Parcelable[] readParcelableArray(ClassLoader loader)
	{
		return parcel.readParcelableArray(loader);
	}

	public final Serializable readSerializable()
	{
		return parcel.readSerializable();
	}
}
