package org.wellador.cloud.metacdn.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.log4j.Logger;
import org.wellador.cloud.CloudException;
import org.wellador.cloud.InternalException;
import org.wellador.cloud.metacdn.platform.MetaCDNAction;
import org.wellador.cloud.metacdn.platform.MetaCDNException;
import org.wellador.util.CalendarWrapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sun.misc.BASE64Encoder;

public class MetaCDNConfigUtil {

	private static final Logger logger = Logger
			.getLogger(MetaCDNConfigUtil.class);

	/**
	 * Main method available for configure certain objects in MetaCDN service
	 * Features:
	 * - Create User
	 * - Get User
	 * - Update User
	 * - Delete User
	 * - Create Content
	 * - List Content
	 * - Get Content
	 * - Delete Content
	 * - Create Media
	 * - List Media
	 * - Get Media
	 * - Update Media
	 * - Delete Media
	 * - Create Branding
	 * - List Branding
	 * - Get Branding
	 * @param args parameters that will be passed to execute certain actions
	 */
	public static void main(String... args) {
		// Arguments are positional: args[0] is the command, and for every command args[1] is the
		// email and args[2] the password.
		if (args == null || args.length == 0) {
			logger.fatal("Please provide arguments: cmd cmdarg1 cmdarg2 etc");
			return;
		}
		// An unrecognised command matches no branch and does nothing.
		try {

			if (args[0].equals("create-user")) {
				createUser(args);
			} else if (args[0].equals("get-user")) {
				getUser(args);
			} else if (args[0].equals("update-user")) {
				updateUser(args);
			} else if (args[0].equals("delete-user")) {
				deleteUser(args);
			} else if (args[0].equals("create-content")) {
				createContent(args);
			} else if (args[0].equals("list-content")) {
				listContent(args);
			} else if (args[0].equals("get-content")) {
				getContent(args);
			} else if (args[0].equals("delete-content")) {
				deleteContent(args);
			} else if (args[0].equals("create-media")) {
				createMedia(args);
			} else if (args[0].equals("list-media")) {
				listMedia(args);
			} else if (args[0].equals("get-media")) {
				getMedia(args);
			} else if (args[0].equals("delete-media")) {
				deleteMedia(args);
			} else if (args[0].equals("update-media")) {
				updateMedia(args);
			} else if (args[0].equals("create-branding")) {
				createBranding(args);
			} else if (args[0].equals("list-branding")) {
				listBranding(args);
			} else if (args[0].equals("get-branding")) {
				getBranding(args);
			}
		} catch (Exception e) {
			// All failures, including too few arguments, are logged rather than rethrown, so main
			// returns normally.
			logger.fatal(e.getMessage(), e);
		}
	}

	/**
	 * Create user in MetaCDN
	 *
	 * Syntax: create-user email password username firstname lastname email
	 * qosPreset webPropertyId domain
	 *
	 * For example: create-user admin@example.com password daseinsdk Joe Doe
	 * user@example.com --qosPreset=SLOWEST_LATENCY
	 * --webPropertyId=webPropertyId --domain=domain.example
	 *
	 * @param args
	 *            values passed to set up main attributes
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static void createUser(String... args) throws CloudException,
			InternalException, MetaCDNException {
		// create user
		JSONObject mcdnUser = new JSONObject();
		try {
			mcdnUser.put("username", args[3]);
			mcdnUser.put("firstname", args[4]);
			mcdnUser.put("lastname", args[5]);
			mcdnUser.put("email", args[6]);
			if (args.length > 7) {
				for (int i = 7; i < args.length; i++) {
					String arg = args[i];
					if (arg.contains("--qosPreset")) {
						// The flag must start the argument: 12 is the length of "--qosPreset=", so
						// "--qosPreset=SLOWEST_LATENCY" yields "SLOWEST_LATENCY".
						mcdnUser.put("qosPreset", arg.substring(12));
					} else if (arg.contains("--webPropertyId")) {
						// 16 is the length of "--webPropertyId=".
						mcdnUser.put("webPropertyId", arg.substring(16));
					} else if (arg.contains("--domain")) {
						// 9 is the length of "--domain=".
						mcdnUser.put("domain", arg.substring(9));
					}
				}
			}
			logger.info(mcdnUser.toString(3));
		} catch (JSONException e) {
			// A JSON failure is only logged; the request below is still sent with the fields set
			// so far.
			logger.info(e.toString());
		}

		String response = invoke(MetaCDNAction.CREATE_USER,
				getAuthorization(args), "application/json",
				mcdnUser.toString(), null, null);
		logger.info(response);
	}

	/**
	 * Retrieves information of a user
	 *
	 * Syntax: get-user email password
	 *
	 * For example: get-user user@example.com password
	 * @param args
	 *            values passed to get user
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static void getUser(String... args) throws CloudException,
			InternalException, MetaCDNException {
		logger.info("JSON version:");
		String response = invoke(MetaCDNAction.GET_USER,
				getAuthorization(args), "application/json", null, args[1],
				null);
		logger.info(response);
	}

	/**
	 * Update user
	 *
	 * Syntax: update-user email password firstname lastname email qosPreset
	 * webPropertyId domain
	 *
	 * For example: update-user user@example.com password --firstname=Joe2
	 * --lastname=Doe2 --qosPreset=SLOWEST_LATENCY
	 * --webPropertyId=webPropertyId --domain=domain.example
	 *
	 * @param args
	 *            values passed to set up main attributes
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static void updateUser(String... args) throws CloudException,
			InternalException, MetaCDNException {
		// Values are copied between quotes as given, so they must not contain a double quote or
		// backslash.
		StringBuilder sb = new StringBuilder("{");
		if (args.length > 3) {
			for (int i = 3; i < args.length; i++) {
				String arg = args[i];
				if (arg.contains("--firstname")) {
					// A length above 1 means a field already follows the opening brace, so a
					// separating comma is needed. For example, --firstname=Joe then --lastname=Doe
					// gives {"firstname" : "Joe","lastname" : "Doe"}.
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"firstname\" : \"");
					// 12 is the length of "--firstname="; each branch below skips its own flag
					// plus "=" the same way.
					sb.append(arg.substring(12));
					sb.append("\"");
				} else if (arg.contains("--lastname")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"lastname\" : \"");
					sb.append(arg.substring(11));
					sb.append("\"");
				} else if (arg.contains("--email")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"email\" : \"");
					sb.append(arg.substring(8));
					sb.append("\"");
				} else if (arg.contains("--qosPreset")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"qosPreset\" : \"");
					sb.append(arg.substring(12));
					sb.append("\"");
				} else if (arg.contains("--webPropertyId")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"webPropertyId\" : \"");
					sb.append(arg.substring(16));
					sb.append("\"");
				} else if (arg.contains("--domain")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"domain\" : \"");
					sb.append(arg.substring(9));
					sb.append("\"");
				}
			}
		}
		sb.append("}");

		String response = invoke(MetaCDNAction.UPDATE_USER,
				getAuthorization(args), "application/json", sb.toString(),
				args[1], null);
		logger.info(response);
	}

	/**
	 * Delete user
	 *
	 * Syntax: delete-user email password email
	 *
	 * For example: delete-user admin@example.com password user@example.com
	 *
	 * @param args
	 *            values passed in delete action
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static void deleteUser(String... args) throws CloudException,
			InternalException, MetaCDNException {
		// args[3] names the user to delete; args[1] and args[2] are the caller's credentials.
		String response = invoke(MetaCDNAction.DELETE_USER,
				getAuthorization(args), "application/json", null, args[3], null);
		logger.info(response);
	}

	/**
	 * Creates content
	 *
	 * Syntax: create-content email password url description
	 *
	 * For example: create-content user@example.com password
	 * http://static.example/logo.png "Static file"
	 *
	 * @param args
	 *            values passed to create content
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static void createContent(String... args) throws CloudException,
			InternalException, MetaCDNException {
		// An HTTP date: HH is the 0-23 hour field, so midnight prints as 00:00:00, and day and
		// month names are English whatever the default locale.
		DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		StringBuilder sb = new StringBuilder(
				"{\"originSource\": [{ \"originUrl\" :\"");
		sb.append(args[3]);
		sb.append("\", \"description\":\"");
		sb.append(args[4]);
		sb.append("\"}], \"locations\":[\"USA_WEST\", \"USA_CENTRAL\", \"USA_EAST\", \"ASIA_SOUTH_EAST\", \"ASIA_EAST\", \"EU_WEST\",");
		sb.append("\"EU_CENTRAL\", \"EU_NORTH\", \"AUS_EAST\"],");
		sb.append("\"hostUntil\" : \"");
		// hostUntil is midnight today in the default time zone, plus one calendar month.
		CalendarWrapper cal = new CalendarWrapper().getMidnight();
		cal.calendar.add(Calendar.MONTH, 1);
		sb.append(df.format(cal.getDate()));
		sb.append("\",\"duplicates\" : true}");

		String response = invoke(MetaCDNAction.CREATE_CONTENT,
				getAuthorization(args), "application/json", sb.toString(),
				args[1], null);
		logger.info(response);
	}

	/**
	 * Lists content for a specific user
	 * Syntax: list-content email password
	 *
	 * For example: list-content user@example.com password
	 *
	 * @param args
	 *            values passed to list content
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 * @throws JSONException
	 */
	private static void listContent(String... args) throws CloudException,
			InternalException, MetaCDNException, JSONException {
		String response = invoke(MetaCDNAction.LIST_CONTENT,
				getAuthorization(args), "application/json", null, args[1], null);
		JSONArray jsonArray = new JSONArray(response);
		logger.info("You have " + jsonArray.length()
				+ " object(s) configured in MetaCDN");
		for (int i = 0; i < jsonArray.length(); i++) {
			// i + 1 is added as ints before the string concatenation, so numbering starts at "1.
			// ". Every element must hold a metaCdnUrl string, or getString throws JSONException.
			logger.debug(i + 1 + ". "
					+ jsonArray.getJSONObject(i).getString("metaCdnUrl"));
		}
	}


	/**
	 * Gets content for a specific user
	 * Syntax: get-content email password metacdnurl
	 *
	 * For example: get-content user@example.com password
	 *
	 * @param args
	 *            values passed to get content
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static void getContent(String... args) throws CloudException,
			InternalException, MetaCDNException {
		logger.info("JSON version:");
		String response = invoke(MetaCDNAction.GET_CONTENT,
				getAuthorization(args), "application/json", null, args[1],
				args[3]);
		logger.info(response);

		logger.info("HTTP version:");
		// Repeats the request, with the same credentials, and no Accept header.
		response = invoke(MetaCDNAction.GET_CONTENT, getAuthorization(args), null, null, args[1],
				args[3]);
		logger.info(response);

	}

	/**
	 * Deletes content for a specific user
	 * Syntax: delete-content email password metacdnurl
	 *
	 * For example: delete-content user@example.com password
	 *
	 * @param args
	 *            values passed to delete content
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static void deleteContent(String... args) throws CloudException,
			InternalException, MetaCDNException {
		String response = invoke(MetaCDNAction.DELETE_CONTENT,
				getAuthorization(args), "application/json", null, args[1],
				args[3]);
		logger.info(response);

	}

	/**
	 * Creates and configures media for a specific user
	 *
	 * Syntax:
	 *   create-media email password url description date locations formats
	 *   quality mediaType duplicate aspect title mediaBrandingTemplateName tags
	 *
	 * For example:
	 *   create-media user@example.com password
	 *   http://www.youtube.com/watch?v=XOSLESanEnA "Description" 02/14/2012
	 *   "USA_WEST","USA_CENTRAL" "MP4","FLV" "HQ","LQ" "VIDEO" false 16:9 TitleTest
	 *   --template=TemplateName1 --tags="Tag1","Tag2"
	 *
	 * @param args
	 *            values passed to create media
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 * @throws ParseException
	 */
	private static void createMedia(String... args) throws CloudException,
			InternalException, MetaCDNException, ParseException {
		DateFormat fromDf = new SimpleDateFormat("MM/dd/yyyy");
		DateFormat toDf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		StringBuilder sb = new StringBuilder(
				"{\"originSource\": [{ \"originUrl\" :\"");
		// Fixed positions: 3 url, 4 description, 5 hostUntil date, 6 locations, 7 formats, 8
		// quality, 9 mediaType, 10 duplicates, 11 aspect ratio, 12 title. Options start at 13, and
		// every value is copied unescaped.
		sb.append(args[3]);
		sb.append("\", \"aspectRatio\":\"");
		sb.append(args[11]);
		sb.append("\", \"title\":\"");
		sb.append(args[12]);
		sb.append("\", \"description\":\"");
		sb.append(args[4]);
		sb.append("\"}], \"locations\":[");
		// locations, formats and quality go between brackets unchanged, so each must already be
		// quoted JSON items.
		sb.append(args[6]);
		sb.append("],\"hostUntil\" : \"");
		CalendarWrapper cal = new CalendarWrapper().getMidnight();
		// setTime replaces the midnight just computed with the parsed date. MM/dd/yyyy carries no
		// time, so the result is still midnight of that day.
		cal.calendar.setTime(fromDf.parse(args[5]));
		sb.append(toDf.format(cal.getDate()));
		sb.append("\",\"outputFormats\" : [");
		sb.append(args[7]);
		sb.append("],\"quality\" : [");
		sb.append(args[8]);
		sb.append("],\"mediaType\" : \"");
		sb.append(args[9]);
		sb.append("\",\"duplicates\" : \"");
		sb.append(args[10]);
		sb.append("\"");
		if (args.length > 13) {
			for (int i = 13; i < args.length; i++) {
				String arg = args[i];
				if (arg.contains("--template")) {
					sb.append(",\"mediaBrandingTemplateName\" : \"");
					// 11 is the length of "--template=" and 7 that of "--tags=".
					sb.append(arg.substring(11));
					sb.append("\"");
				} else if (arg.contains("--tags")) {
					sb.append(",\"tags\" : [");
					sb.append(arg.substring(7));
					sb.append("]");
				}
			}
		}
		sb.append("}");
		System.out.println(sb.toString());

		String response = invoke(MetaCDNAction.CREATE_MEDIA,
				getAuthorization(args), "application/json", sb.toString(),
				args[1], null);
		logger.info(response);
	}

	/**
	 * Lists media for a specific user
	 *
	 * Syntax: list-media email password
	 *
	 * For example: list-media user@example.com password
	 *
	 * @param args
	 *            values passed to list media
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 * @throws JSONException
	 */
	private static void listMedia(String... args) throws CloudException,
			InternalException, MetaCDNException, JSONException {
		String response = invoke(MetaCDNAction.LIST_MEDIA,
				getAuthorization(args), "application/json", null, args[1], null);
		JSONArray jsonArray = new JSONArray(response);
		logger.info("You have " + jsonArray.length()
				+ " object(s) configured in MetaCDN");
		for (int i = 0; i < jsonArray.length(); i++) {
			logger.debug(i + 1 + ". "
					+ jsonArray.getJSONObject(i).getString("metaCdnUrl"));
		}
	}

	/**
	 * Gets media for a specific user
	 *
	 * Syntax: get-media email password media
	 *
	 * For example: get-media user@example.com password
	 *
	 * @param args
	 *            values passed to get media
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static void getMedia(String... args) throws CloudException,
			InternalException, MetaCDNException {
		logger.info("JSON Version:");
		String response = invoke(MetaCDNAction.GET_MEDIA,
				getAuthorization(args), "application/json", null, args[1],
				args[3]);
		logger.info(response);
		logger.info("HTML Version:");
		// Same request, asking for an HTML rendering through the Accept header.
		response = invoke(MetaCDNAction.GET_MEDIA,
				getAuthorization(args), "text/html", null, args[1],
				args[3]);
		logger.info(response);
	}

	/**
	 * Deletes media for a specific user
	 *
	 * Syntax: delete-media email password media
	 *
	 * For example: delete-media user@example.com password
	 *
	 * @param args
	 *            values passed to delete media
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static void deleteMedia(String... args) throws CloudException,
			InternalException, MetaCDNException {
		String response = invoke(MetaCDNAction.DELETE_MEDIA,
				getAuthorization(args), "application/json", null, args[1],
				args[3]);
		logger.info(response);
	}

	/**
	 * Updates media
	 *
	 * Syntax: update-media email password media hostUntil locations formats
	 *   quality duplicates mediaBrandingTemplateName tags title description
	 *
	 * For example: update-media user@example.com password media
	 *   --hostUntil=02/23/2012 --locations="USA_WEST","USA_CENTRAL"
	 *   --formats="MP4","FLV" --quality="HQ" --duplicates=false
	 *   --template=Template1 --tags="Tag1","Tag2" --title=title
	 *   --description=""
	 *
	 * @param args
	 *            values passed to set up main attributes
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 * @throws ParseException
	 */
	private static void updateMedia(String... args) throws CloudException,
			InternalException, MetaCDNException, ParseException {
		DateFormat fromDf = new SimpleDateFormat("MM/dd/yyyy");
		DateFormat toDf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		StringBuilder sb = new StringBuilder("{");
		if (args.length > 3) {
			// args[3] is the media id sent as the URL id, so options start at index 4.
			for (int i = 4; i < args.length; i++) {
				String arg = args[i];
				if (arg.contains("--hostUntil")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"hostUntil\" : \"");
					CalendarWrapper cal = new CalendarWrapper().getMidnight();
					// 12 is the length of "--hostUntil=". The value is read as MM/dd/yyyy, so
					// "--hostUntil=02/23/2012" parses, and any other shape ends the command with a
					// ParseException.
					cal.calendar.setTime(fromDf.parse(arg.substring(12)));
					sb.append(toDf.format(cal.getDate()));
					sb.append("\"");
				} else if (arg.contains("--locations")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"locations\" : [");
					// The text after "--locations=" is placed between brackets unchanged, so it
					// must already be quoted JSON items such as "USA_WEST","USA_CENTRAL".
					sb.append(arg.substring(12));
					sb.append("]");
				} else if (arg.contains("--formats")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"formats\" : [");
					sb.append(arg.substring(10));
					sb.append("]");
				} else if (arg.contains("--quality")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"quality\" : [");
					sb.append(arg.substring(10));
					sb.append("]");
				} else if (arg.contains("--duplicates")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"duplicates\" : \"");
					sb.append(arg.substring(13));
					sb.append("\"");
				} else if (arg.contains("--template")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"mediaBrandingTemplateName\" : \"");
					sb.append(arg.substring(11));
					sb.append("\"");
				} else if (arg.contains("--tags")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"tags\" : [");
					sb.append(arg.substring(7));
					sb.append("]");
				} else if (arg.contains("--title")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"title\" : \"");
					sb.append(arg.substring(8));
					sb.append("\"");
				} else if (arg.contains("--description")) {
					if (sb.length() > 1) {
						sb.append(",");
					}
					sb.append("\"description\" : \"");
					sb.append(arg.substring(14));
					sb.append("\"");
				}
			}
		}

		sb.append("}");
		System.out.println(sb.toString());

		String response = invoke(MetaCDNAction.UPDATE_MEDIA,
				getAuthorization(args), "application/json", sb.toString(),
				args[1], args[3]);
		logger.info(response);
	}

	/**
	 * Creates branding for a specific user
	 *
	 * Syntax: create-branding email password jsonFile
	 *
	 * For example: create-branding user@example.com password branding.json
	 *
	 * @param args
	 *            values passed to create branding
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 * @throws ParseException
	 * @throws IOException
	 */
	private static void createBranding(String... args) throws CloudException,
			InternalException, MetaCDNException, ParseException, IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(args[3]));
			String line;
			// readLine drops line breaks, so the file's lines are joined without separators. In
			// JSON a line break is only whitespace, so a valid document still parses.
			while ((line = in.readLine()) != null)
				sb.append(line);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		String response = invoke(MetaCDNAction.CREATE_BRANDING,
				getAuthorization(args), "application/json", sb.toString(),
				args[1], null);
		logger.info(response);
	}

	/**
	 * Lists branding for a specific user
	 *
	 * Syntax: list-branding email password
	 *
	 * For example: list-branding user@example.com password
	 *
	 * @param args
	 *            values passed to list branding
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 * @throws JSONException
	 */
	private static void listBranding(String... args) throws CloudException,
			InternalException, MetaCDNException, JSONException {
		String response = invoke(MetaCDNAction.LIST_BRANDING,
				getAuthorization(args), "application/json", null, args[1], null);
		JSONArray jsonArray = new JSONArray(response);
		logger.info("You have " + jsonArray.length()
				+ " object(s) configured in MetaCDN");
		for (int i = 0; i < jsonArray.length(); i++) {
			logger.debug(i + 1 + ". "
					+ jsonArray.getJSONObject(i).getString("metaCdnUrl"));
		}
	}

	/**
	 * Gets branding for a specific user
	 *
	 * Syntax: get-branding email password branding
	 *
	 * For example: get-branding user@example.com password
	 *
	 * @param args
	 *            values passed to get branding
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static void getBranding(String... args) throws CloudException,
			InternalException, MetaCDNException {
		logger.info("JSON Version:");
		String response = invoke(MetaCDNAction.GET_BRANDING,
				getAuthorization(args), "application/json", null, args[1],
				args[3]);
		logger.info(response);
		logger.info("HTML Version:");
		// Same request, asking for an HTML rendering through the Accept header.
		response = invoke(MetaCDNAction.GET_BRANDING,
				getAuthorization(args), "text/html", null, args[1], args[3]);
		logger.info(response);
	}

	/**
	 * Gets parameters to access MetaCDN, built as "email:password" from the
	 * second and third arguments
	 *
	 * @param args
	 *            command line arguments
	 * @return authorization parameters to access MetaCDN
	 */
	private static byte[] getAuthorization(String... args) {
		StringBuilder sb = new StringBuilder(args[1]);
		sb.append(":");
		sb.append(args[2]);
		return sb.toString().getBytes();
	}

	/**
	 * Invokes MetaCDN service to adds parameter to configure certain MetaCDN
	 * objects (Content, Users, Media)
	 *
	 * @param action
	 *            MetaCDNaction object with methods to be executed
	 * @param authorization
	 *            auth parameters to access MetaCDN
	 * @param contentType
	 *            format response type
	 * @param body
	 *            body of the request
	 * @param user
	 *            MetaCDN user to obtain info from
	 * @param id
	 *            identify of the object to get info
	 * @return response of the command obtained from MetaCDN services
	 * @throws CloudException
	 * @throws InternalException
	 * @throws MetaCDNException
	 */
	private static String invoke(MetaCDNAction action, byte[] authorization,
			String contentType, String body, String user, String id)
			throws CloudException, InternalException, MetaCDNException {

		// URL shape: base, then action prefix, then "/user" if given, then action type, then "/id"
		// if given.
		StringBuilder url = new StringBuilder();
		url.append("https://www.metacdn.com/api");
		url.append(action.getPrefix());
		if (user != null) {
			url.append("/");
			url.append(user);
		}
		url.append(action.getType());
		if (id != null) {
			url.append("/");
			url.append(id);
		}

		HttpMethod method = action.getMethod(url.toString());

		method.setRequestHeader("Authorization",
				"Basic " + new BASE64Encoder().encode(authorization));
		if (contentType != null)
			method.setRequestHeader("Accept", contentType);

		// Only entity-enclosing methods can carry a body; for other methods the body is dropped.
		// The same contentType serves as the Accept header and as the request body type.
		if (body != null && method instanceof EntityEnclosingMethod) {
			EntityEnclosingMethod m = (EntityEnclosingMethod) method;

			try {
				m.setRequestEntity(new StringRequestEntity(body, contentType,
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				throw new InternalException(e);
			}
		}

		HttpClient client = new HttpClient();

		try {
			int status;

			try {
				status = client.executeMethod(method);
			} catch (HttpException e) {
				throw new CloudException(e);
			} catch (IOException e) {
				throw new InternalException(e);
			}
			if (status == HttpStatus.SC_OK || status == HttpStatus.SC_CREATED || status == HttpStatus.SC_ACCEPTED) {

				try {
					InputStream input = method.getResponseBodyAsStream();

					try {
						return parseResponse(input);
					} finally {
						input.close();
					}
				} catch (IOException e) {
					throw new CloudException(e);
				}
			}
			if (status == HttpStatus.SC_NO_CONTENT) {
				// 204 has no body, so callers receive null.
				return null;
			}
			if (status == HttpStatus.SC_SERVICE_UNAVAILABLE || status == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				// The stream is only closed here; processing then continues into the generic error
				// handling below.
				try {
					InputStream input = method.getResponseBodyAsStream();
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					logger.error("IO Exception trying to close error connection: "
							+ e.getMessage());
				}
			}
			// Every status not returned above ends in an exception.
			try {
				InputStream input = method.getResponseBodyAsStream();
				String doc;
				try {
					doc = parseResponse(input);
					logger.info(doc);
				} finally {
					input.close();
				}
				if (doc != null) {
					String code = null;
					String message = null;
					String requestId = null;
					String type = null;
					if (message != null) {
						throw new MetaCDNException(status, requestId, type, code,
								message);
					} else {
						throw new CloudException(
								"Unable to identify error condition: " + status
										+ "/" + requestId + "/" + code);
					}
				} else {
					throw new CloudException("Unable to parse error.");
				}
			} catch (IOException e) {
				throw new CloudException(e);
			}
		} finally {
			// Runs on every path, including the return inside the success branch. The body has
			// already been read into a String by then, so releasing the connection loses nothing.
			method.releaseConnection();
		}
	}

	/**
	 * Parses response to a format readable
	 * @param responseBodyAsStream
	 *            response of an action obtained in the method
	 * @return response in a readable format
	 * @throws CloudException
	 * @throws InternalException
	 */
	private static String parseResponse(InputStream responseBodyAsStream)
			throws CloudException, InternalException {

		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					responseBodyAsStream));
			StringBuilder sb = new StringBuilder();
			String line;
			// Line breaks are dropped here too, and the reader decodes with the platform default
			// charset.
			while ((line = in.readLine()) != null)
				sb.append(line);
			in.close();
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			throw new CloudException(e);
		}
	}
}
