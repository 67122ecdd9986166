/*
 * Keeps named JSON responses as "<name>.json" files in the app's cache directory and tracks when
 * each one goes stale through expiry timestamps held by SharedPreferencesUtil. Callers check
 * isCacheExpired, read with load or loadJson, and write with update, which either replaces the
 * file or merges new webcasts into the stored ones, deduplicated by id. Each write first
 * recomputes the expiry. That is either one shared value an hour ahead, or per-cache values
 * derived from webcast start times and durations, where the upcoming, live and recorded keys are
 * adjusted against each other.
 */
package com.meltelin.Helper;

import android.content.Context;

import com.midenex.utils.SharedPreferencesUtil;

import j$.util.DesugarTimeZone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only utility; all state lives in the cache files and the stored expiry keys.
 */
public class ResponseCache
{
	// When enabled all caches share one fixed one-hour expiry, otherwise the expiry is calculated per cache from its webcasts
	private static boolean IsUseFixedHourExpiry = true;

	private ResponseCache()
	{
		// Do not allow creating this object, just throw exception
		throw new RuntimeException("Cant create object of Response Cache");
	}

	/**
	 * A cache counts as expired when its stored expiry is at or before the current time, so an
	 * expiry equal to now already reports expired.
	 */
	public static boolean isCacheExpired(String name)
	{
		if (IsUseFixedHourExpiry)
			return SharedPreferencesUtil.getCacheExpiry("fixed_cache_time") <= DateHelper.getCurrentDate();
		else
		{
			long expiryTime = SharedPreferencesUtil.getCacheExpiry(String.format("%s_cache_time", name));
			long currentDate = DateHelper.getCurrentDate();
			return expiryTime <= currentDate;
		}
	}

	/**
	 * Returns the file contents, or "{}" when no file exists; read errors are printed and leave
	 * the initial value in place, so a failure while reading also yields "{}".
	 */
	public static String load(Context context, String name)
	{
		String responseString = "{}";
		FileInputStream is = null;
		try
		{
			String fileName = String.format("%s.json", name);
			File cacheFile = new File(context.getCacheDir(), fileName);
			if (!cacheFile.exists())
				return responseString;

			is = new FileInputStream(cacheFile);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine drops line terminators, so multi-line JSON is joined into one string
			// without newlines.
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}

			responseString = sb.toString();

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}

		return responseString;
	}

	/**
	 * Returns null when the text is not a JSON object, for example an empty file written by update
	 * with empty data, since an empty string fails to parse.
	 */
	public static JSONObject loadJson(Context context, String name)
	{
		String responseString = load(context, name);

		JSONObject data = null;

		try
		{
			data = new JSONObject(responseString);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * A null object writes nothing and returns false. In append mode the expiry is computed from
	 * the merged result, so webcasts kept from the old file still count.
	 */
	public static boolean update(Context context, String name, JSONObject data, boolean shouldAppend)
	{
		if (data == null)
			return false;

		if (shouldAppend)
		{
			JSONObject cache = append(context, name, data);
			updateCacheExpiry(context, cache, name);

			boolean appendResult = update(context, name, cache.toString());
			// With per-cache expiry, a failed write stamps the expiry with the current time, which
			// isCacheExpired treats as expired, so the next check forces a reload.
			if (!appendResult && !IsUseFixedHourExpiry)
				SharedPreferencesUtil.setCacheExpiry(String.format("%s_cache_time", name), DateHelper.getCurrentDate());

			return appendResult;
		}

		// Runs only when not appending, so the file ends up holding data itself.
		updateCacheExpiry(context, data, name);

		boolean updateResult = update(context, name, data.toString());
		if (!updateResult && !IsUseFixedHourExpiry)
			SharedPreferencesUtil.setCacheExpiry(String.format("%s_cache_time", name), DateHelper.getCurrentDate());

		return updateResult;
	}

	/**
	 * Deletes any existing file before writing, so a null or empty string leaves an empty file
	 * rather than the old contents; returns false only if opening or writing throws.
	 */
	public static boolean update(Context context, String name, String data)
	{
		boolean result = true;

		String fileName = String.format("%s.json", name);
		File cacheFile = new File(context.getCacheDir(), fileName);

		if (cacheFile.exists())
			cacheFile.delete();

		FileOutputStream outputStream = null;
		try
		{
			outputStream = new FileOutputStream(cacheFile);
			if (data != null && !data.isEmpty())
			{
				outputStream.write(data.getBytes());
				outputStream.flush();
			}
		}
		catch (Exception e)
		{
			result = false;
			e.printStackTrace();
		}
		finally
		{
			if (outputStream != null)
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}

		return result;
	}

	/**
	 * When old webcasts exist, the result holds only the "webcasts" key: the old array with unseen
	 * new items appended after it, so other keys of either object are dropped. Example: old ids A,
	 * B and new ids B, C give A, B, C. An empty old array returns newData as is. An exception
	 * during merging returns whatever cachedData held, possibly an empty object.
	 */
	private static JSONObject append(Context context, String name, JSONObject newData)
	{
		// Fall back to the older cache if there is no new data
		JSONObject oldData = loadJson(context, name);
		if (newData == null)
			return oldData;

		if (oldData == null)
			return newData;

		JSONObject cachedData = new JSONObject();
		try
		{
			JSONArray oldWebcasts = oldData.optJSONArray("webcasts");
			if (oldWebcasts == null || oldWebcasts.length() == 0)
				return newData;

			JSONArray newWebcasts = newData.optJSONArray("webcasts");
			if (newWebcasts != null)
			{
				List<JSONObject> webcasToAdd = new ArrayList<>();
				for (int i = 0; i < newWebcasts.length(); i++)
				{
					JSONObject newWebcast = newWebcasts.optJSONObject(i);
					if (!isExistInCache(oldWebcasts, newWebcast))
						webcasToAdd.add(newWebcast);
				}

				// Adding non exists webcast to old webcasts
				for (JSONObject item : webcasToAdd)
					oldWebcasts.put(item);
			}

			cachedData.put("webcasts", oldWebcasts);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return cachedData;
	}

	/**
	 * Ids come from the nested "communication" object when present, otherwise from the webcast
	 * itself, and match ignoring case. An exception, such as from a non-object entry, stops the
	 * search and reports not found.
	 */
	private static boolean isExistInCache(JSONArray cachedWebcasts, JSONObject searchWebcast)
	{
		try
		{
			for (int i = 0; i < cachedWebcasts.length(); i++)
			{
				JSONObject tempWebcast = cachedWebcasts.optJSONObject(i);
				JSONObject tempCommunication = tempWebcast.optJSONObject("communication");

				String tempId = (tempCommunication != null) ? tempCommunication.optString("id") : tempWebcast.optString("id");

				JSONObject newCommunication = searchWebcast.optJSONObject("communication");
				String newId = (newCommunication != null) ? newCommunication.optString("id") : searchWebcast.optString("id");

				if (tempId.equalsIgnoreCase(newId))
					return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	private static void updateCacheExpiry(Context context, JSONObject cacheData, String name)
	{
		if (IsUseFixedHourExpiry)
		{
			// 1 * 60 * 60 * 1000 is 3,600,000 ms, one hour past the system clock.
			SharedPreferencesUtil.setCacheExpiry("fixed_cache_time", System.currentTimeMillis() + (1 * 60 * 60 * 1000));
			return;
		}

		if (name.equalsIgnoreCase("upcoming"))
			updateUpcomingCacheExpiry(context, cacheData);
		else if (name.equalsIgnoreCase("live"))
			updateLiveCacheExpiry(context, cacheData);
		else if (name.equalsIgnoreCase("recorded"))
		{
			// Recorded cache must not outlive the end of the current day
			long cacheExpiry = DateHelper.getDayEndTime(DateHelper.getCurrentDate());

			long currentValue = SharedPreferencesUtil.getCacheExpiry("recorded_cache_time");
			// Only lowers the stored value, never raises it; the recorded expiry is otherwise set
			// by updateLiveCacheExpiry.
			if (currentValue > cacheExpiry)
				SharedPreferencesUtil.setCacheExpiry("recorded_cache_time", cacheExpiry);
		}
		else
		{
			// Other caches expire at the end of the current day
			long end = DateHelper.getDayEndTime(DateHelper.getCurrentDate());
			SharedPreferencesUtil.setCacheExpiry(String.format("%s_cache_time", name), end);
		}
	}

	/**
	 * Expiry is the earliest webcast start, capped at the end of today. Example: starts at 14:00
	 * and 16:00 give 14:00. Any start that fails to parse throws out of the loop, and nothing is
	 * stored.
	 */
	private static void updateUpcomingCacheExpiry(Context context, JSONObject cacheData)
	{
		try
		{
			JSONArray webcasts = cacheData.optJSONArray("webcasts");
			if (webcasts == null)
				return;

			long cacheExpiry = DateHelper.getDayEndTime(DateHelper.getCurrentDate());
			for (int i = 0; i < webcasts.length(); i++)
			{
				JSONObject webcast = webcasts.optJSONObject(i);
				String dateString = webcast.optString("start");
				Date startTime = getStartTime(dateString);

				long value = startTime.getTime();
				if (value < cacheExpiry)
					cacheExpiry = value;
			}

			SharedPreferencesUtil.setCacheExpiry("upcoming_cache_time", cacheExpiry);

			// If upcoming cache is earlier then live (we must update live cache as well)
			long liveCacheTime = SharedPreferencesUtil.getCacheExpiry("live_cache_time");
			// Pulls the live expiry down too, so the live cache also goes stale when the first
			// upcoming webcast starts.
			if (cacheExpiry < liveCacheTime)
				SharedPreferencesUtil.setCacheExpiry("live_cache_time", cacheExpiry);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Expiry is the earliest webcast end, start plus "duration" seconds, capped at the end of
	 * today. Example: a start of 14:00 with duration 5400 ends at 15:30.
	 */
	private static void updateLiveCacheExpiry(Context context, JSONObject cacheData)
	{
		try
		{
			JSONArray webcasts = cacheData.optJSONArray("webcasts");
			if (webcasts == null)
				return;

			long cacheExpiry = DateHelper.getDayEndTime(DateHelper.getCurrentDate());
			for (int i = 0; i < webcasts.length(); i++)
			{
				JSONObject webcast = webcasts.optJSONObject(i);
				String dateString = webcast.optString("start");
				Date startTime = getStartTime(dateString);

				int duration = webcast.optInt("duration");
				long value = startTime.getTime() + duration * 1000;

				if (value < cacheExpiry)
					cacheExpiry = value;
			}

			long currentValue = SharedPreferencesUtil.getCacheExpiry("upcoming_cache_time");
			// Live expiry is the earlier of that end and the stored upcoming expiry; the recorded
			// expiry gets the end value alone, without the upcoming cap.
			if (cacheExpiry < currentValue)
				SharedPreferencesUtil.setCacheExpiry("live_cache_time", cacheExpiry);
			else
				SharedPreferencesUtil.setCacheExpiry("live_cache_time", currentValue);

			// Recorded cache is updated together with the live cache
			SharedPreferencesUtil.setCacheExpiry("recorded_cache_time", cacheExpiry);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss'Z'" in GMT; on failure the string is read as whole seconds
	 * since the epoch and multiplied by 1000. A string matching neither, including the empty
	 * string from a missing "start", throws NumberFormatException to the caller.
	 */
	private static Date getStartTime(String dateString)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		dateFormat.setTimeZone(DesugarTimeZone.getTimeZone("GMT"));

		Date calendar = null;
		try
		{
			calendar = dateFormat.parse(dateString);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			// Try to parse as seconds since epoch
			long longTime = Long.parseLong(dateString);
			calendar = new Date(longTime * 1000);
		}

		return calendar;
	}

}
