// Stand-in for the configuration server and the picture host of the ads: a small HTTP server on this machine.
// GET /config?id=ID answers the Base64 of the settings file named ID in the server's folder, or "error"
// when there is none; any other path serves the file of that name from the same folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

public final class ConfigServer{
	
	// port 0 takes a free one: getAddress().getPort() tells which
	public static HttpServer start(final int port,final File folder) throws IOException{
		final HttpServer server=HttpServer.create(new InetSocketAddress("localhost",port),0);
		server.createContext("/",new HttpHandler(){
			public void handle(final HttpExchange exchange) throws IOException{
				final String path=exchange.getRequestURI().getPath();
				final String query=exchange.getRequestURI().getQuery();
				int status=200;
				byte[] body;
				if(path.equals("/config")){
					final File settings=new File(folder,query==null?"":query.replaceFirst("^id=",""));
					if(settings.isFile())
						body=Base64.getEncoder().encode(new String(Files.readAllBytes(settings.toPath()),"UTF-8").trim().getBytes("UTF-8"));
					else
						body="error".getBytes();
				}else{
					final File file=new File(folder,path);
					if(file.isFile())
						body=Files.readAllBytes(file.toPath());
					else{
						status=404;
						body=new byte[0];
					}
				}
				exchange.sendResponseHeaders(status,body.length==0?-1:body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
