/*
 * Passes Base64 decoding of a byte range to Android's Base64 class.
 */
package cmm.codec;

import android.util.Base64;

// the configuration protocol's Base64
public final class ByteCodec{
	public static byte[] decode(final byte[] input,final int offset,final int length,final int flags){
		return Base64.decode(input,offset,length,flags);
	}
}
