/*
 * Posts the parameters as a UTF-8 form body to the URL and parses the whole response body as one
 * JSON object.
 */
package obrato.zenda.pyg.user;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JSONParser {

	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) throws Exception {
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse resp = new DefaultHttpClient().execute(httppost);
		// Every status is parsed the same way; a body that is not a JSON object throws
		// JSONException.
		return new JSONObject(EntityUtils.toString(resp.getEntity(), "UTF-8"));
	}

}
