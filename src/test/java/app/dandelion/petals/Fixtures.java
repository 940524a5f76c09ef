package app.dandelion.petals;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.ConfigServer;

final class Fixtures{
	
	// AppState as the app has it when it starts
	static void reset(){
		cmm.data.AppState.settings.clear();
		cmm.data.AppState.configData=null;
		cmm.data.AppState.feePackage=null;
		cmm.data.AppState.marketDeveloper=null;
		cmm.data.AppState.fullAdBitmap=null;
		cmm.data.AppState.fullAdView=null;
		// Null, so MainActivity builds a new AdManager.
		cmm.data.AppState.adManager=null;
		cmm.data.AppState.licenseState=0;
		cmm.data.AppState.backgroundOffset=0;
		// setTouchTime also sets touched, which nothing shown clears.
		cmm.data.DisplayState.setTouchTime(0);
	}
	
	// a configuration server on a free port of this machine that AppState is pointed at, keeping these
	// settings (PORT read as its port; null for none) for this app and the ad picture as full-ad.png
	static HttpServer serve(final String settings) throws IOException{
		final File folder=Files.createTempDirectory("server").toFile();
		Files.copy(new File("stubs/server/fullad.png").toPath(),new File(folder,"full-ad.png").toPath());
		final HttpServer server=ConfigServer.start(0,folder);
		final String port=String.valueOf(server.getAddress().getPort());
		if(settings!=null)
			Files.write(new File(folder,"app.dandelion.petals").toPath(),settings.replace("PORT",port).getBytes());
		// AppState keeps the address as Base64; NO_WRAP leaves no line break inside it.
		cmm.data.AppState.encodedConfigUrl=Base64.encodeToString(("http://localhost:"+port+"/config").getBytes(),Base64.NO_WRAP);
		return server;
	}
}
