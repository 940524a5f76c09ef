/*
 * Fetches a URL as a Bitmap; data that cannot be decoded raises IOException instead of returning
 * null, and the stream is closed in every case.
 */
package cmm.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ImageDownloader{
	public static Bitmap download(final String url) throws IOException{
		final InputStream stream=new URL(url).openStream();
		try{
			final Bitmap bitmap=BitmapFactory.decodeStream(stream);
			if(bitmap==null)
				throw new IOException("no picture at "+url);
			return bitmap;
		}finally{
			stream.close();
		}
	}
}
