package app.dandelion.petals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class AssetBitmapLoader{
	
	/**
	 * Reads the whole asset one byte at a time. A read or open failure returns null.
	 */
	public static Bitmap loadAssetBitmap(final Context context,final String fileName){
		// asset bytes are stored XOR-masked with this key
		final int key=0x991;
		Bitmap bitmap=null;
		final List<Byte> unmasked=new ArrayList<Byte>();
		try(final InputStream inputStream=context.getAssets().open(fileName)){
			int masked;
			while((masked=inputStream.read())>=0)
				unmasked.add((byte)(masked^key));
			final byte[] bytes=new byte[unmasked.size()];
			int i=0;
			for(final Byte bi:unmasked)
				bytes[i++]=bi;
			bitmap=BitmapFactory.decodeByteArray(bytes,0,unmasked.size());
			System.out.println(bitmap);
		}catch(final IOException e){
			e.printStackTrace();
		}
		return bitmap;
	}
}
