/*
 * Saves downloaded response bodies as files in the app's data directory and turns saved
 * property-list files into Screen objects. saveFile streams a body to a named file; getScreen
 * later parses it: a dictionary with a Home key becomes the home screen, a top-level array becomes
 * a landing page, and any other shape or any failure yields null. Both builders map element keys
 * case-insensitively onto ScreenElement setters and ignore unknown keys.
 */
package com.quamelia.storage;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import retrofit.mime.TypedInput;

public class FileHandler {

	private Context context;
	private static final String TAG = "FileHandler";

	public FileHandler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Resolves the name under the app's data directory without checking that it exists.
	 */
	public File getFileLocation(String filename) {
		return new File(getRootFolder() + File.separator + filename);
	}

	public void saveFile(TypedInput body, String filename) {
		String rootFolder = getRootFolder();
		File rootFolderFile = new File(rootFolder);
		// mkdir creates only this last folder level.
		if (!rootFolderFile.exists()) {
			rootFolderFile.mkdir();
		}
		String path = rootFolder + File.separator + filename;

		// Both streams are closed by try-with-resources even when copying fails.
		try (FileOutputStream output = new FileOutputStream(new File(path));
				InputStream input = new BufferedInputStream(body.in())) {

			byte data[] = new byte[1024];

			int count;
			// Only the bytes read are written, so a final short chunk is not padded.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();

		} catch (IOException e) {
			e.printStackTrace();
			// no partial copy is left to be read as the saved one
			new File(path).delete();
		}
	}

	private String getRootFolder() {
		return context.getApplicationInfo().dataDir;
	}

	public Screen getScreen(String filename) {
		try {
			NSObject file = PropertyListParser
					.parse(getFileLocation(filename));

			// A dictionary lacking Home falls through and returns null.
			if (file instanceof NSDictionary) {
				NSDictionary home = (NSDictionary) file;
				HashMap<String, NSObject> hashMap = home.getHashMap();
				if (hashMap.containsKey("Home")) {
					return getHomeScreen(hashMap);
				}
			} else if (file instanceof NSArray) {
				NSArray landingPage = (NSArray) file;
				NSObject[] array = landingPage.getArray();
				return getLandingPageScreen(array);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unused")
	private Screen getLandingPageScreen(NSObject[] array) {
		Screen landingPageScreen = new Screen();
		// Counts every item, not only strings: in ["Name", {...}, "img"] the string at index 2
		// becomes image3 and image2 stays unset.
		int counter = 0;
		for (NSObject item : array) {
			if (item instanceof NSString) {
				NSString nsItem = (NSString) item;
				if (counter == 0) {
					landingPageScreen.setName(nsItem.getContent());
				} else if (counter == 1) {
					landingPageScreen.setImage2(nsItem.getContent());
				} else if (counter == 2) {
					landingPageScreen.setImage3(nsItem.getContent());
				}
			} else if (item instanceof NSDictionary) {
				ScreenElement element = new ScreenElement();
				NSDictionary dictItem = (NSDictionary) item;
				String allKeys[] = dictItem.allKeys();
				for (String key : allKeys) {
					NSObject keyObj = dictItem.get(key);
					String value = keyObj.toString();

					if (key.equalsIgnoreCase("icon")) {
						element.setIcon(value);
					} else if (key.equalsIgnoreCase("title")) {
						element.setTitle(value);
					} else if (key.equalsIgnoreCase("type")) {
						element.setType(value);
					} else if (key.equalsIgnoreCase("plist")
							|| key.equalsIgnoreCase("url")) {
						element.setTypeExtra(value);
					} else if (key.equalsIgnoreCase("protectedpage")) {
						// Only "Y", in any case, marks the page protected.
						element.setProtected(value.equalsIgnoreCase("Y"));
					} else if (key.equalsIgnoreCase("counter")) {
						// Counter is read only for landing-page elements; getHomeScreen never sets
						// it.
						element.setCounter(value);
					}
				}
				landingPageScreen.addScreenElement(element);
			}
			counter++;
		}
		return landingPageScreen;
	}

	@SuppressWarnings("unused")
	private Screen getHomeScreen(HashMap<String, NSObject> hashMap) {
		Screen homeScreen = new Screen();
		homeScreen.setName("Home");

		ScreenElement element;

		NSObject home = hashMap.get("Home");

		// Each entry is cast to a map; any other shape throws, which getScreen turns into null.
		Object[] nativeArray = (Object[]) home.toJavaObject();
		for (Object o : nativeArray) {
			element = new ScreenElement();

			@SuppressWarnings("unchecked")
			HashMap<String, NSObject> screenElement = (HashMap<String, NSObject>) o;
			Set<String> keySet = screenElement.keySet();
			for (String key : keySet) {
				Object object = screenElement.get(key);
				String value = object.toString();

				Log.i("VALUE", "Key=" + key + " Value: " + value);

				if (key.equalsIgnoreCase("icon")) {
					element.setIcon(value);
				} else if (key.equalsIgnoreCase("title")) {
					element.setTitle(value);
				} else if (key.equalsIgnoreCase("type")) {
					element.setType(value);
				} else if (key.equalsIgnoreCase("plist")
						|| key.equalsIgnoreCase("url")) {
					element.setTypeExtra(value);
				} else if (key.equalsIgnoreCase("protectedpage")) {
					element.setProtected(value.equalsIgnoreCase("Y"));
				} else if (key.equalsIgnoreCase("custom")) {
					element.setCustomProperty(value);
				}
			}
			homeScreen.addScreenElement(element);
		}
		if (hashMap.containsKey("Banner")) {
			NSObject banner = hashMap.get("Banner");
			Object[] objects = (Object[]) banner.toJavaObject();
			// The Banner array needs at least three items: index 0 is the banner URL, index 2 the
			// forgot-password URL, and index 1 is not read; fewer items throw and getScreen
			// returns null.
			homeScreen.setBannerUrl(objects[0].toString());
			homeScreen.setForgotPasswordUrl(objects[2].toString());
		}
		return homeScreen;
	}

	public boolean fileExists(String file) {
		return getFileLocation(file).exists();
	}
}
