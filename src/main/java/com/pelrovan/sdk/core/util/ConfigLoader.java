package com.pelrovan.sdk.core.util;

import android.content.Context;
import android.util.Pair;

import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ClickHandler;
import com.pelrovan.util.HttpMethod;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches the offline ads XML and stores it where OfflineAdCache and AppData read it.
 */
public class ConfigLoader {
	Context context;

	public ConfigLoader(Context context) {
		this.context = context;
	}

	/**
	 * @return true when the fetched file differs from the stored one and was written, false when unchanged
	 * @throws IOException when the web service can't be reached
	 */
	public Boolean needsUpdate() throws IOException {
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("packageName", context.getPackageName()));
		params.add(new Pair<String, String>("token_identity", AdUtils.identity));
		String xml = new ClickHandler().request(HttpMethod.POST, AdUtils.webServiceBase + AdUtils.getWebServiceChooser(context)
				+ AdUtils.servicePath + "offline/", new ArrayList<Pair<String, String>>(), params);
		byte[] fresh = xml.getBytes("UTF-8");
		File dir = new File(context.getFilesDir() + AdUtils.offlineAdXmlPath);
		File file = new File(dir, AdUtils.offlineAdXmlFileName);
		if (file.exists() && file.length() == fresh.length) {
			byte[] stored = new byte[fresh.length];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(stored);
			in.close();
			if (Arrays.equals(stored, fresh))
				return false;
		}
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(fresh);
		out.close();
		return true;
	}
}
