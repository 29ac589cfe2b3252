/*
 * Shows the chapter list of the book packed in the app's assets, plus a banner ad. After checking
 * external storage, a background thread unpacks the first archive under assets/epz into
 * /sdcard/.eprint/.<name> unless eprint.xml is already there, parses that file into chapters and
 * reports the outcome to handler, which updates the views on the main thread. epzFileDir, set
 * during unpacking, is shared by the parse path and by onItemClick, which opens NovelReader on the
 * chosen chapter. The options menu opens Bookmarks or About.
 */
package net.beldalix.map201qaz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Directory extends Activity implements AdapterView.OnItemClickListener {
	
	private static final int LOAD_CHAPTERS_OK = 1;
	private static final int LOAD_CHAPTERS_FAILED = 2;
	private static final int UNPACK_FILES_FAILED = 3;
	
	Thread loadChaptersThread;
	
	/**
	 * Written by the loader thread and read on the main thread only after LOAD_CHAPTERS_OK.
	 */
	private ArrayList<Chapter> chapters;
	
	private ListView chaptersList; 
	private View loadingProcess;
	private TextView errorTip;
	private AdView adView;
	AlertDialog aboutDialog;
	
	/**
	 * Dot-prefixed archive name without extension, for example ".book" for "book.epz"; null until
	 * unpackEpzFile runs.
	 */
	private String epzFileDir;
	/**
	 * Checked once at the start of the loader thread; loadChapters and onStart set it true, onStop
	 * false.
	 */
	private boolean isRunable = false;
	
	/**
	 * Runs on the main thread and turns loader results into view changes.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_CHAPTERS_OK:
				Directory.this.loadingProcess.setVisibility(View.GONE);
				Directory.this.errorTip.setVisibility(View.GONE);
				showChapters();
				break;

			case LOAD_CHAPTERS_FAILED:
				Directory.this.loadingProcess.setVisibility(View.GONE);
				Directory.this.errorTip.setVisibility(View.VISIBLE);
				Directory.this.errorTip.setText(R.string.loading_files_failed);
				break;
				
			case UNPACK_FILES_FAILED:
				Directory.this.loadingProcess.setVisibility(View.GONE);
				Directory.this.errorTip.setVisibility(View.VISIBLE);
				Directory.this.errorTip.setText(R.string.unpacking_files_failed);
				break;
				
			default:
				break;
			}
		}
		
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
         		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.directory);
        this.chaptersList = (ListView) findViewById(R.id.chapter_list);
        this.loadingProcess = findViewById(R.id.loading_process);
        this.errorTip = (TextView) findViewById(R.id.error_tip);
        loadChapters();
         adView = new AdView(this,
         AdSize.BANNER, "YOUR_AD_UNIT_ID");
         LinearLayout layout = (LinearLayout)findViewById(R.id.admob_ad2);
         // Add the adView
         layout.addView(adView);
         // Initiate a generic request to load it with an ad
         adView.loadAd(new AdRequest());

    }
    
    private void showChapters() {
    	// Built from the same chapters list that onItemClick indexes by position.
    	this.chaptersList.setAdapter(new ChaptersListAdapter(this, this.chapters));
    	this.chaptersList.setOnItemClickListener(this);
    }
    
    private void loadChapters() {
    	// Without mounted external storage nothing can be unpacked, so the error shows at once and
    	// no thread starts.
    	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		loadingProcess.setVisibility(View.GONE);
    		errorTip.setVisibility(View.VISIBLE);
    		errorTip.setText(R.string.access_sdcard_failed);
    	} else {
    		loadChaptersThread = new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				if (Directory.this.isRunable) {
	    				try {
	    					// Unpacking must come first because it sets epzFileDir, which the
	    					// parse path below depends on.
	    					if (!unpackEpzFile()) {
	    			        	handler.sendMessage(handler.obtainMessage(UNPACK_FILES_FAILED));
	    					} else {
	    						SAXParserFactory factory = SAXParserFactory.newInstance();
	    						// The XML lives on shared storage, so do not resolve external entities
	    						try {
	    							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    						} catch (Exception e) {
	    						}
	    						SAXParser parser = factory.newSAXParser();
	    						ChaptersListHandler chaptersHandler = new ChaptersListHandler(); 
	    						// Matches the path unpackEpzFile checks, for example
	    						// /sdcard/.eprint/.book/eprint.xml.
	    						String dir = "/sdcard/.eprint/" + epzFileDir + "/eprint.xml";
	    						File file = new File(dir);
	    						parser.parse(file, chaptersHandler);
	    						chapters = chaptersHandler.getChapters();
	    						// A parse that yields no chapters counts as a load failure, as
	    						// does a null list.
	    						if (chapters != null && chapters.size() >= 1) {
	    				        	handler.sendMessage(handler.obtainMessage(LOAD_CHAPTERS_OK));
	    						} else {
	    				        	handler.sendMessage(handler.obtainMessage(LOAD_CHAPTERS_FAILED));
	    						}
	    					}
	    				} catch (Throwable t) {
	    					// Reached by IOException from unpacking as well as by parse errors, so
	    					// those show the loading failure text rather than the unpacking one.
	    					t.printStackTrace();
	    					handler.sendMessage(handler.obtainMessage(LOAD_CHAPTERS_FAILED));
	    				}
    				}
    			}
    		});
    		this.isRunable = true;
    		loadChaptersThread.start();
    	}
    }
    
    /**
     * Cuts at the last dot: "book.epz" gives "book", "a.b.c" gives "a.b", and a name with no dot,
     * null or empty comes back unchanged.
     */
    public static String trimExtension(String filename) {
        if (filename != null && filename.length() > 0) {
           int dotIndex = filename.lastIndexOf('.');
           if ((dotIndex >  -1) && (dotIndex < (filename.length()))) {
               filename = filename.substring(0, dotIndex);
           }
        }
        return filename;
    }
    
    /**
     * Uses only the first name listed under assets/epz and returns false when there is none. It
     * sets epzFileDir as a side effect, returns true without unzipping when eprint.xml already
     * exists, and otherwise creates the target directory and unzips the asset there, closing the
     * asset stream even if unzipping throws. IO errors propagate to the caller.
     */
    private boolean unpackEpzFile() throws IOException {
    	boolean unpacked = true;
    	AssetManager am = this.getAssets();
    	String[] epzFilenames = am.list("epz");
    	if (epzFilenames == null || epzFilenames.length < 1) {
    		unpacked = false;
    	} else {
    		String epzFilename = epzFilenames[0];
    		epzFileDir = "." + trimExtension(epzFilename);
    		File file = new File("/sdcard/.eprint/" + epzFileDir + "/eprint.xml");
    		if (file.exists()) { // If the epz file has already unpacked, just return.
    			return unpacked;
    		}
    		boolean rootDirExists = findOrCreateUnpackDir(epzFileDir);
    		if (!rootDirExists) {
    			unpacked = false;
    		} else {
				InputStream in = am.open("epz/" + epzFilename);
				String direc = "/sdcard/.eprint/" + epzFileDir;
				try {
					ZipUtils.unZip(in, direc);
				} finally {
					in.close();
				}
    		}
    	}
    	return unpacked;
    }
    
    /**
     * Makes sure /sdcard/.eprint and its subdirectory dirname both exist as directories, replacing
     * either with a new directory when a plain file of that name is in the way. Returns false if
     * any needed mkdir or delete fails.
     */
    private boolean findOrCreateUnpackDir(String dirname) {
    	boolean created = false;
    	File rootDir = new File("/sdcard/.eprint");
    	if (!rootDir.exists()) {
    		created = rootDir.mkdir();
    	} else {
    		created = true;
    	}
    	if (created) {
	    	// An existing plain file named .eprint would block creating the subdirectory, so it is
	    	// deleted first.
	    	if (rootDir.isFile()) {
	    		if (rootDir.delete()) {
	    			created = rootDir.mkdir();
	    			if (!created) {
	    				return false;
	    			}
	    		} else {
	    			return false;
	    		}
	    	}
	    	File unpackDir = new File("/sdcard/.eprint/" + dirname);
	    	if (!unpackDir.exists()) {
	    		created = unpackDir.mkdir();
	    	} else if (unpackDir.isFile()) {
	    		created = false;
	    		if (unpackDir.delete()) {
	    			created = unpackDir.mkdir();
	    		} 
	    	} else {
	    		// It's a directory
	    		created = true;
	    	}
    	}
    	return created;
    }
    
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
    	 super.onCreateOptionsMenu(menu);
    	 getMenuInflater().inflate(R.menu.menu, menu);
    	 return true;
     }
    
     /**
      * Returns true only for the about item; the bookmarks item starts Bookmarks but still returns
      * false.
      */
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
    	 boolean handled = false;
    	 switch (item.getItemId()) {
    	 case R.id.bookmarks_btn:
    		 startActivity(new Intent(this, Bookmarks.class));
    	     handled = false;
    		 break;
    		 
    	 case R.id.about_btn:
    		handled = true;
    		showAboutDialog();
    	    break;
    	    
    	 default:
    		 break;
    	 }
    	 return handled;
     }
     
 	 private void showAboutDialog() {
 		startActivity(new Intent(this, About.class));
	}

	@Override
	public void onItemClick(AdapterView<?> adv, View v, int position, long id) {
		Chapter cp = this.chapters.get(position);
		Intent i = new Intent(this, NovelReader.class);
		i.putExtra("CHAPTER", cp);
		i.putExtra("EP_FILE_DIR", epzFileDir);
		startActivity(i);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.isRunable = false;

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		this.isRunable = true;
	}

}
