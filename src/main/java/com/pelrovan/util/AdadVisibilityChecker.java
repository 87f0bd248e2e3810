/*
 * Posts the given package name and AdUtils.identity to the visibility service and returns the
 * answer. Connection and non-2xx failures from ClickHandler propagate as IOException.
 */
package com.pelrovan.util;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the web service which ads the host package may show.
 */
public class AdadVisibilityChecker {
	Context context;

	public AdadVisibilityChecker(Context context) {
		this.context = context;
	}

	public String getVisibility(String packageName) throws IOException {
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("packageName", packageName));
		params.add(new Pair<String, String>("token_identity", AdUtils.identity));
		// Trimming drops the surrounding whitespace and line breaks of the answer.
		return new ClickHandler().request(HttpMethod.POST, AdUtils.webServiceBase + AdUtils.getWebServiceChooser(context)
				+ AdUtils.servicePath + "visibility/", new ArrayList<Pair<String, String>>(), params).trim();
	}
}
