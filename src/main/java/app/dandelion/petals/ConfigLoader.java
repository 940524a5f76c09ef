/*
 * Fetches the app's configuration once and parses it into the shared settings map. loadConfig
 * fetches only while configData is null. It decodes the stored server URL, requests it with the
 * package name as id, and uses the default data when the answer is "error". It then parses the
 * text and copies the marketdeveloper and feepg values. On every call it compares the package name
 * with the "pgma" setting and sets licenseState to -1 when they differ.
 */
package app.dandelion.petals;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ConfigLoader {
	private int connectTimeout=1000;
	private int socketTimeout=1000;
	
	protected final void loadConfig(final Context context) throws ClientProtocolException,IOException{
		final String id=context.getPackageName();
		if(cmm.data.AppState.configData==null){
			final String serverUrl=new String(cmm.codec.ByteCodec.decode(cmm.data.AppState.encodedConfigUrl.getBytes(),0,cmm.data.AppState.encodedConfigUrl.length(),0));
			// fetchFromServer returns "error" rather than null on failure, so the fallback check
			// below covers failed requests.
			cmm.data.AppState.configData=fetchFromServer(serverUrl,id).trim();
			if(cmm.data.AppState.configData==null||cmm.data.AppState.configData.toLowerCase().equals("error"))
				cmm.data.AppState.configData=cmm.data.AppState.defaultConfigData;
			
			parseConfig(cmm.data.AppState.configData);
			
			if(cmm.data.AppState.settings.get("marketdeveloper")!=null)
				cmm.data.AppState.marketDeveloper=cmm.data.AppState.settings.get("marketdeveloper");
			
			if(cmm.data.AppState.settings.get("feepg")!=null)
				cmm.data.AppState.feePackage=cmm.data.AppState.settings.get("feepg");
		}
		// a package name other than the configured one is marked as invalid
		if(!id.equals(cmm.data.AppState.settings.get("pgma")))
			cmm.data.AppState.licenseState=-1;
	}
	
	private String fetchFromServer(String serverUrl,final String id){
		final HttpClient httpclient=new DefaultHttpClient();
		final HttpParams httpParams=httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParams,socketTimeout);
		final HttpGet httpGet=new HttpGet(serverUrl+"?id="+id);
		// The answer stays "error" on any exception, a timeout of more than 1000 ms, or a status
		// other than 200.
		String answer="error";
		try{
			final HttpResponse response=httpclient.execute(httpGet);
			if(response.getStatusLine().getStatusCode()==200)
				answer=EntityUtils.toString(response.getEntity());
		}catch(final Exception e){}
		finally{
			// The connection manager is shut down whether the request succeeds or fails.
			httpclient.getConnectionManager().shutdown();
		}
		return answer;
	}
	
	protected static void parseConfig(final String line){
		final byte str[]=line.getBytes();
		final String result=new String(cmm.codec.ByteCodec.decode(str,0,line.length(),0));
		// Entries in the decoded text are split on "]]" and each entry on "-". For example,
		// "a-b]]c-d" stores a=b and c=d. An entry without "-" makes pair[1] throw, extra "-" parts
		// are dropped, and a later duplicate key overwrites an earlier one.
		final String[] items=result.split("]]");
		for(final String item:items){
			final String[] pair=item.split("-");
			cmm.data.AppState.settings.put(pair[0],pair[1]);
		}
	}
}
