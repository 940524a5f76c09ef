/*
 * Checks how AdManager's configuration load fills AppState. Each test serves a settings string
 * through Fixtures, runs loadAdAsync on a new AdManager and waits for its thread. It then reads
 * the settings map, fee package, developer name and licenseState. Settings are key-value pairs
 * joined by ]].
 */
package app.dandelion.petals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.sun.net.httpserver.HttpServer;

import cmm.data.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest{
	private HttpServer server;
	
	@Before
	public void setUp(){
		Fixtures.reset();
	}
	
	@After
	public void tearDown(){
		server.stop(0);
	}
	
	private void load(final String settings) throws Exception{
		if(server!=null)
			server.stop(0);
		// Stopping the previous server first lets one test load twice; Fixtures.serve also points
		// AppState at the new port.
		server=Fixtures.serve(settings);
		final AdManager adManager=new AdManager();
		adManager.loadAdAsync(20,RuntimeEnvironment.getApplication());
		adManager.adThread.join();
	}
	
	@Test
	public void serverConfigurationIsKept() throws Exception{
		load("pgma-app.dandelion.petals]]bannerclass-ads.Banner]]feepg-app.full]]marketdeveloper-Petal Works");
		assertEquals("ads.Banner",AppState.settings.get("bannerclass"));
		assertEquals("app.full",AppState.feePackage);
		assertEquals("Petal Works",AppState.marketDeveloper);
		assertEquals(0,AppState.licenseState);
	}
	
	@Test
	public void errorAnswerAndBrokenConfigurationFallBackToTheBundledOne() throws Exception{
		// With no settings file the server answers "error"; that answer, and a key with no value,
		// are both expected to leave the bundled pgma setting in place.
		load(null);
		assertEquals("app.dandelion.petals",AppState.settings.get("pgma"));
		assertNull(AppState.feePackage);
		assertEquals(0,AppState.licenseState);
		Fixtures.reset();
		load("pgma");
		assertEquals("app.dandelion.petals",AppState.settings.get("pgma"));
	}
	
	@Test
	public void anotherPackageIsMarkedInvalid() throws Exception{
		load("pgma-other.app");
		assertEquals(-1,AppState.licenseState);
		final Context context=RuntimeEnvironment.getApplication();
		assertFalse(new SwipeDetector(0,context).isMismatch());
		assertTrue(new SwipeDetector(0,new ContextWrapper(context){
			@Override
			public String getPackageName(){
				return "other.app";
			}
		}).isMismatch());
	}
}
