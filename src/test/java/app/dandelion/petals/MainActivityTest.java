/*
 * Starts MainActivity against a server from Fixtures and checks what the ad load leaves on screen:
 * the banners, the media ad's toast, the full-ad picture and the fee button with its store intent.
 * start holds back the late.png answer until the activity is set up and the main looper has idled.
 * It then joins the ad thread, idles again, and requires the downloaded bitmap to be the one shown
 * in R.id.fullad.
 */
package app.dandelion.petals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cmm.data.AppState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest{
	private HttpServer server;
	
	@Before
	public void setUp(){
		Fixtures.reset();
	}
	
	@After
	public void tearDown(){
		server.stop(0);
	}
	
	private MainActivity start(final String settings) throws Exception{
		server=Fixtures.serve(settings);
		// late.png comes once the screen is laid out, as on a phone
		final CountDownLatch laidOut=new CountDownLatch(1);
		server.createContext("/late.png",new HttpHandler(){
			public void handle(final HttpExchange exchange) throws IOException{
				try{
					// The server's handler thread blocks here until laidOut counts down, so the
					// picture cannot arrive before the activity's views exist. An interrupt makes
					// it answer at once.
					laidOut.await();
				}catch(final InterruptedException e){}
				final byte[] picture=Files.readAllBytes(Paths.get("stubs/server/fullad.png"));
				exchange.sendResponseHeaders(200,picture.length);
				exchange.getResponseBody().write(picture);
				exchange.close();
			}
		});
		final MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		laidOut.countDown();
		AppState.adManager.adThread.join();
		// Idling again after the join runs any main-looper work queued while the ad thread ran,
		// before the views are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(AppState.fullAdBitmap);
		assertSame(AppState.fullAdBitmap,((BitmapDrawable)((ImageView)activity.findViewById(R.id.fullad)).getDrawable()).getBitmap());
		return activity;
	}
	
	@Test
	public void adsShowAndFeeButtonOpensTheStorePage() throws Exception{
		final MainActivity activity=start("pgma-app.dandelion.petals]]bannerclass-standin.BannerStandIn]]mediaadclass-standin.MediaAdStandIn]]fulladpicurl-http://localhost:PORT/late.png]]feepg-app.full");
		assertEquals(1,((LinearLayout)activity.findViewById(R.id.top)).getChildCount());
		assertEquals(1,((LinearLayout)activity.findViewById(R.id.bottom)).getChildCount());
		assertEquals("Media ad",ShadowToast.getTextOfLatestToast());
		final View fee=activity.findViewById(R.id.fee);
		assertEquals(View.VISIBLE,fee.getVisibility());
		fee.performClick();
		final Intent intent=shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW,intent.getAction());
		assertEquals("market://details?id=app.full",intent.getDataString());
	}
	
	@Test
	public void backupPictureWithoutFeeButton() throws Exception{
		// none.png is missing, so the server answers 404 and the backup picture URL is expected to
		// supply the bitmap that start checks. With no feepg setting, the fee button is expected
		// to be GONE.
		final MainActivity activity=start("pgma-app.dandelion.petals]]fulladpicurl-http://localhost:PORT/none.png]]fullbakadpicurl-http://localhost:PORT/full##ad.png");
		assertEquals(View.GONE,activity.findViewById(R.id.fee).getVisibility());
	}
}
