/*
 * Shows banner and media ads after a worker thread has loaded the shared configuration. The ad
 * classes are named in the shared settings map. loadAdAsync runs the inherited loadConfig on a new
 * thread; if that throws, it parses the bundled default instead. The thread then sends a Message
 * whose what is the requested type to handler, which runs on the thread that built this object. On
 * type 1 the handler shows the media ad and both banners. On type 2 it redraws the full-screen ad
 * view. setViews must run before either banner is shown, because the banners draw into the context
 * and layouts it stores.
 */
package app.dandelion.petals;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cmm.ani.ad.BannerAd;
import cmm.ani.ad.MediaAd;

public final class AdManager extends ConfigLoader {
	
	public void setViews(Context context,LinearLayout topLayout,LinearLayout bottomLayout){
		this.context=context;
		this.topLayout=topLayout;
		this.bottomLayout=bottomLayout;
	}
	
	public void showTopBanner(){
		// The banner class is created once, on first use, and cached in bannerAd, so the top and
		// bottom banners share one instance. The named class must extend BannerAd and have an
		// accessible no-argument constructor. A class that does not extend BannerAd makes
		// asSubclass throw ClassCastException, which these catch blocks do not handle.
		if(cmm.data.AppState.settings.get("bannerclass")!=null){
			try{
				if(bannerAd==null)
					bannerAd=Class.forName(cmm.data.AppState.settings.get("bannerclass"),false,AdManager.class.getClassLoader()).asSubclass(BannerAd.class).newInstance();

				bannerAd.showTop(context,topLayout);
			}catch(InstantiationException e){
				e.printStackTrace();
			}catch(IllegalAccessException e){
				e.printStackTrace();
			}catch(ClassNotFoundException e){
				e.printStackTrace();
			}
		}
	}
	
	public void showBottomBanner(){
		if(cmm.data.AppState.settings.get("bannerclass")!=null){
			try{
				if(bannerAd==null)
					bannerAd=Class.forName(cmm.data.AppState.settings.get("bannerclass"),false,AdManager.class.getClassLoader()).asSubclass(BannerAd.class).newInstance();

				bannerAd.showBottom(context,bottomLayout);
			}catch(InstantiationException e){
				e.printStackTrace();
			}catch(IllegalAccessException e){
				e.printStackTrace();
			}catch(ClassNotFoundException e){
				e.printStackTrace();
			}
		}
	}
	
	public void showMediaAd(){
		// Like the banners, the media ad class is instantiated once and reused, and it must extend
		// MediaAd.
		if(cmm.data.AppState.settings.get("mediaadclass")!=null){
			try{
				if(mediaAd==null)
					mediaAd=Class.forName(cmm.data.AppState.settings.get("mediaadclass"),false,AdManager.class.getClassLoader()).asSubclass(MediaAd.class).newInstance();
				
				mediaAd.show(context);
			}catch(InstantiationException e){
				e.printStackTrace();
			}catch(IllegalAccessException e){
				e.printStackTrace();
			}catch(ClassNotFoundException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this AdManager, so
	 * that thread must have one. The ad views are then touched only there.
	 */
	final Handler handler=new Handler(){
		@Override
		public final void handleMessage(final Message msg){
			super.handleMessage(msg);
			if(msg.what==1){
				showMediaAd();
				showTopBanner();
				showBottomBanner();
				// The button is made visible only when the configuration supplied a fee package.
				if(cmm.data.AppState.feePackage!=null)
					button.setVisibility(View.VISIBLE);
			}else if(msg.what==2){
				if(cmm.data.AppState.fullAdView!=null)
					cmm.data.AppState.fullAdView.invalidate();
			}
		}
	};
	
	protected Button button;
	protected Context context;
	protected MediaAd mediaAd;
	protected BannerAd bannerAd;
	LinearLayout topLayout;
	LinearLayout bottomLayout;
	/**
	 * Each call to loadAdAsync replaces this reference with a new thread.
	 */
	Thread adThread;
	
	public void loadAdAsync(final int type,final Context context){
		adThread=new Thread(new Runnable(){
			public void run(){
				final Message message=new Message();
				try{
					loadConfig(context);
				}catch(final Exception e){
					e.printStackTrace();
					// fall back to the bundled configuration
					cmm.data.AppState.configData=cmm.data.AppState.defaultConfigData;
					parseConfig(cmm.data.AppState.configData);
				}
				// The full-screen picture is fetched only for type 1, only when no bitmap is
				// cached yet, and only when a view exists to show it.
				if(cmm.data.AppState.fullAdBitmap==null&&type==1){
					if(cmm.data.AppState.fullAdView!=null)
						AdManager.loadFullScreenAd();
				}
				message.what=type;
				handler.sendMessage(message);
			}
		});
		adThread.start();
	}
	
	/**
	 * Tries the primary picture URL first and falls back to the backup address only when that
	 * download throws. It returns false only when the backup download also throws. It returns true
	 * when no URL is configured or the download yields no bitmap.
	 */
	public static boolean loadFullScreenAd(){
		try{
			if(cmm.data.AppState.settings.get("fulladpicurl")!=null)
				cmm.data.AppState.fullAdBitmap=cmm.net.ImageDownloader.download(cmm.data.AppState.settings.get("fulladpicurl"));
		}catch(Exception e1){
			// the backup address stores '-' as "##" because '-' separates config entries
			if(cmm.data.AppState.settings.get("fullbakadpicurl")!=null)
				try{
					cmm.data.AppState.fullAdBitmap=cmm.net.ImageDownloader.download(cmm.data.AppState.settings.get("fullbakadpicurl").replace("##","-"));
				}catch(Exception e){
					e.printStackTrace();
					return false;
				}
		}
		if(cmm.data.AppState.fullAdBitmap!=null){
			if(cmm.data.AppState.fullAdView!=null)
				// this runs in the worker thread: the view takes the picture on the main thread
				cmm.data.AppState.fullAdView.post(new Runnable(){
					public void run(){
						cmm.data.AppState.fullAdView.setImageBitmap(cmm.data.AppState.fullAdBitmap);
					}
				});
		}
		return true;
	}
}
