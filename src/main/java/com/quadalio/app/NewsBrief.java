/*
 * Downloads RSS feeds from a fixed list of news sources, turns their items into Story values and
 * assembles them into a brief. fetch and readFeed read each feed body in full, under a size cap.
 * parse then walks the XML with a pull parser and calls readStory for each channel item. readStory
 * keeps only items with a title, a parseable date and a link on the source's own host and path.
 * Callers can then trim each feed to a time window with select, interleave several feeds with mix,
 * and cluster similar headlines across feeds with highlights. The methods are static and share
 * only constants, so the only required order is that parse output feeds the later steps.
 */
package com.quadalio.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.Normalizer;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class NewsBrief {
	/**
	 * Combining marks left after NFD decomposition, stripped so an accented letter compares equal
	 * to its plain form.
	 */
	private static final Pattern ACCENTS = Pattern.compile("\\p{M}+");
	/**
	 * Runs of anything other than letters and digits, which Headline turns into single spaces.
	 */
	private static final Pattern NON_WORDS = Pattern.compile("[^\\p{L}\\p{N}]+");
	/**
	 * Common headline words ignored when Headline counts shared words; words shorter than three
	 * characters are dropped anyway.
	 */
	private static final Set<String> HEADLINE_STOP_WORDS = new HashSet<>(Arrays.asList(
		"after", "again", "amid", "and", "back", "been", "being", "breaking", "day", "first", "for",
		"from", "has", "have", "here", "how", "into", "latest", "live", "more", "news", "now",
		"over", "says", "second", "seen", "than", "that", "their", "them", "there", "these", "they",
		"this", "today", "under", "up", "was", "were", "what", "when", "which", "who", "why", "will",
		"with", "world", "year"));
	private static final String FINLAND_ROUNDUP = "Video: This week in Finland";
	private static final String MEDIA_RSS = "http://search.yahoo.com/mrss/";
	private static final String DUBLIN_CORE = "http://purl.org/dc/elements/1.1/";
	/**
	 * Cap on accepted stories per feed; parsing stops once this many items with distinct URLs have
	 * been collected.
	 */
	private static final int MAX_ITEMS = 60;
	private static final int MAX_DESCRIPTION_CHARS = 4096;
	/**
	 * A 512 KiB limit on a downloaded feed body, enforced by readFeed before any bytes reach the
	 * parser.
	 */
	private static final int MAX_FEED_BYTES = 512 * 1024;

	enum Country {
		FINLAND("FI", "Finland"), AUSTRALIA("AU", "Australia"), CANADA("CA", "Canada"),
		FRANCE("FR", "France"), SWEDEN("SE", "Sweden"), UNITED_KINGDOM("GB", "United Kingdom"),
		UNITED_STATES("US", "United States");

		final String code;
		final String label;

		Country(String code, String label) {
			this.code = code;
			this.label = label;
		}

		/**
		 * Matches case-insensitively and returns null for an unknown or null code.
		 */
		static Country forCode(String value) {
			for (Country country : values()) {
				if (country.code.equalsIgnoreCase(value)) return country;
			}
			return null;
		}
	}

	static final class Story {
		final Source source;
		final String title;
		final String url;
		final Instant published;
		final String description;
		final String author;
		final String imageUrl;

		/**
		 * The shorter constructors default the missing description, author and image URL to empty
		 * strings rather than null.
		 */
		Story(Source source, String title, String url, Instant published) {
			this(source, title, url, published, "", "");
		}

		Story(Source source, String title, String url, Instant published, String description, String author) {
			this(source, title, url, published, description, author, "");
		}

		Story(Source source, String title, String url, Instant published, String description,
				String author, String imageUrl) {
			this.source = source;
			this.title = title;
			this.url = url;
			this.published = published;
			this.description = description;
			this.author = author;
			this.imageUrl = imageUrl;
		}

		/**
		 * True only for the English Yle source when the title begins with the weekly video roundup
		 * prefix.
		 */
		boolean isWeeklyRoundup() {
			return source == Source.YLE && title.startsWith(FINLAND_ROUNDUP);
		}
	}

	/**
	 * Each source pairs a feed URL with the host and path prefix its article links must use;
	 * sources with a null country are the world feeds.
	 */
	enum Source {
		YLE(Country.FINLAND, "Yle News", "English",
			"https://yle.fi/rss/news", "yle.fi", "/a/"),
		YLE_FINNISH(Country.FINLAND, "Yle Uutiset", "Finnish",
			"https://yle.fi/rss/t/18-34837/fi", "yle.fi", "/a/"),
		YLE_SWEDISH(Country.FINLAND, "Svenska Yle", "Swedish",
			"https://svenska.yle.fi/rss/inrikes", "yle.fi", "/a/"),
		GUARDIAN_AU(Country.AUSTRALIA, "The Guardian", "English",
			"https://www.theguardian.com/australia-news/rss",
			"www.theguardian.com", "/"),
		CBC_CANADA(Country.CANADA, "CBC News", "English",
			"https://rss.cbc.ca/lineup/canada.xml", "www.cbc.ca", "/news/"),
		RFI_FRANCE(Country.FRANCE, "RFI", "English",
			"https://www.rfi.fr/en/france/rss", "www.rfi.fr", "/en/france/"),
		SVT(Country.SWEDEN, "SVT Nyheter", "Swedish",
			"https://www.svt.se/nyheter/inrikes/rss.xml", "www.svt.se", "/nyheter/"),
		GUARDIAN_UK(Country.UNITED_KINGDOM, "The Guardian", "English",
			"https://www.theguardian.com/uk-news/rss", "www.theguardian.com", "/"),
		GUARDIAN_US(Country.UNITED_STATES, "The Guardian", "English",
			"https://www.theguardian.com/us-news/rss", "www.theguardian.com", "/"),
		DW_WORLD(null, "DW", "English",
			"https://rss.dw.com/xml/rss-en-top", "www.dw.com", "/en/"),
		GUARDIAN_WORLD(null, "The Guardian", "English",
			"https://www.theguardian.com/world/rss", "www.theguardian.com", "/"),
		CBC_WORLD(null, "CBC News", "English",
			"https://rss.cbc.ca/lineup/world.xml", "www.cbc.ca", "/news/");

		final Country country;
		final String publisher;
		final String edition;
		final String feedUrl;
		final String articleHost;
		final String articlePath;

		Source(Country country, String publisher, String edition, String feedUrl, String articleHost,
				String articlePath) {
			this.country = country;
			this.publisher = publisher;
			this.edition = edition;
			this.feedUrl = feedUrl;
			this.articleHost = articleHost;
			this.articlePath = articlePath;
		}

		/**
		 * Passing null collects the three world feeds, since their country is null.
		 */
		static EnumSet<Source> forCountry(Country country) {
			EnumSet<Source> matches = EnumSet.noneOf(Source.class);
			for (Source source : values()) if (source.country == country) matches.add(source);
			return matches;
		}

		/**
		 * True for the four sources on the host checked here; readStory uses it to decide whether
		 * to keep description and dc:creator author text.
		 */
		boolean allowsPersonalPreview() {
			return "www.theguardian.com".equals(articleHost);
		}
	}

	/**
	 * A cluster of stories judged to report the same event; the first story becomes the lead and
	 * is also the first entry in reports.
	 */
	static final class Highlight {
		final Story lead;
		final List<Story> reports = new ArrayList<>();
		/**
		 * Holds distinct article hosts, so several editions on one host count once when highlights
		 * ranks clusters.
		 */
		final Set<String> publishers = new HashSet<>();

		Highlight(Story lead) {
			this.lead = lead;
			add(lead);
		}

		void add(Story story) {
			reports.add(story);
			publishers.add(story.source.articleHost);
		}
	}

	private static final class Headline {
		final String normalized;
		final Set<String> words = new HashSet<>();

		/**
		 * Lowercases, decomposes and strips accents, then splits on non-alphanumeric runs; for
		 * example "Café reopens, after storm!" becomes "cafe reopens after storm" with words
		 * {cafe, reopens, storm}.
		 */
		Headline(String title) {
			String text = ACCENTS.matcher(Normalizer.normalize(title.toLowerCase(Locale.ROOT),
				Normalizer.Form.NFD)).replaceAll("");
			normalized = NON_WORDS.matcher(text).replaceAll(" ").trim();
			for (String word : normalized.split(" ")) {
				if (word.length() >= 3 && !HEADLINE_STOP_WORDS.contains(word)) words.add(word);
			}
		}

		/**
		 * Identical non-empty text always matches. Otherwise at least four shared words must cover
		 * two thirds of the smaller set and half of the larger. Exactly three shared words also
		 * suffice when the smaller set has three and the larger at most five. Sets of 6 and 8 with
		 * 4 shared give 12 >= 12 and 8 >= 8, so they match; sets of 3 and 6 with 3 shared do not.
		 * Headlines with fewer than three kept words can match only by identical text.
		 */
		boolean matches(Headline other) {
			if (!normalized.isEmpty() && normalized.equals(other.normalized)) return true;
			int shared = 0;
			for (String word : words) if (other.words.contains(word)) shared++;
			int smaller = Math.min(words.size(), other.words.size());
			int larger = Math.max(words.size(), other.words.size());
			return shared >= 4 && shared * 3 >= smaller * 2 && shared * 2 >= larger
				|| shared == 3 && smaller == 3 && larger <= 5;
		}
	}

	private NewsBrief() {
	}

	/**
	 * Uses 6 s connect and 8 s read timeouts and does not follow redirects, so any status other
	 * than 200, including a 3xx, ends in an IOException. The body is buffered in full before
	 * parsing, and the connection is disconnected on every path.
	 */
	static List<Story> fetch(Source source) throws IOException, XmlPullParserException {
		HttpsURLConnection connection = (HttpsURLConnection) URI.create(source.feedUrl).toURL()
			.openConnection();
		connection.setConnectTimeout(6000);
		connection.setReadTimeout(8000);
		connection.setInstanceFollowRedirects(false);
		connection.setRequestProperty("Accept", "application/rss+xml, application/xml, text/xml");
		connection.setRequestProperty("User-Agent", "Fresh Scroll News Brief");
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Publisher feed request failed");
			}
			try (InputStream response = connection.getInputStream()) {
				return parse(new ByteArrayInputStream(readFeed(response)), source);
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Checks each chunk against the remaining allowance before writing it, so the buffer never
	 * exceeds MAX_FEED_BYTES; with 520,000 bytes held and an 8,192-byte read, only 4,288 remain
	 * and the read fails.
	 */
	private static byte[] readFeed(InputStream response) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int end;
		while ((end = response.read(buffer)) != -1) {
			if (end > MAX_FEED_BYTES - bytes.size()) {
				throw new IOException("Publisher feed too large");
			}
			bytes.write(buffer, 0, end);
		}
		return bytes.toByteArray();
	}

	/**
	 * Only unnamespaced start tags drive the walk: the root must be rss, a depth-2 channel sets
	 * the flag, and each depth-3 item after it is read by readStory. An item whose exact URL was
	 * already seen is dropped, keeping the first.
	 */
	static List<Story> parse(InputStream xmlInput, Source source)
			throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		// Document type processing is switched off here, and next also turns any DOCDECL token
		// into an IOException.
		if (parser.getFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL)) {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
		}
		// A null encoding lets the parser detect the encoding from the document itself.
		parser.setInput(xmlInput, null);
		List<Story> stories = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		boolean rss = false;
		boolean channel = false;
		int token;
		// The loop ends at end of document or after MAX_ITEMS stories; the rest of the feed is not
		// read.
		while ((token = next(parser)) != XmlPullParser.END_DOCUMENT && stories.size() < MAX_ITEMS) {
			if (token == XmlPullParser.START_TAG && parser.getNamespace().isEmpty()) {
				int depth = parser.getDepth();
				String name = parser.getName();
				if (depth == 1) {
					if ("rss".equals(name)) {
						rss = true;
					} else {
						throw new IOException("Publisher feed is not RSS");
					}
				} else if (depth == 2 && "channel".equals(name)) {
					channel = true;
				} else if (depth == 3 && channel && "item".equals(name)) {
					Story story = readStory(parser, source);
					if (story != null && seen.add(story.url)) stories.add(story);
				}
			}
		}
		// Either flag still false, as with an empty document, means no usable channel was found.
		if (!rss || !channel) throw new IOException("Publisher feed is missing a channel");
		// Sorts newest first; List.sort is stable, so stories with equal times keep feed order.
		// select relies on this order.
		stories.sort(Comparator.comparing(story -> story.published, Comparator.reverseOrder()));
		return stories;
	}

	/**
	 * Entered on an item start tag and consumes tokens up to its matching end tag, so parse
	 * resumes after the item. Returns null when the title is empty, the link fails
	 * directPublisherUrl or the date fails to parse.
	 */
	private static Story readStory(XmlPullParser parser, Source source)
			throws IOException, XmlPullParserException {
		int itemDepth = parser.getDepth();
		String title = "";
		String link = "";
		String published = "";
		String description = "";
		String author = "";
		String imageUrl = "";
		String thumbnailUrl = "";
		int imageWidth = 0;
		int candidateWidth;
		int token;
		while (!((token = next(parser)) == XmlPullParser.END_TAG && parser.getDepth() == itemDepth)) {
			if (token == XmlPullParser.END_DOCUMENT) break;
			if (token != XmlPullParser.START_TAG) continue;
			// Media RSS elements directly in the item or one wrapper level deeper are treated only
			// as image candidates and never reach the field switch below.
			if (MEDIA_RSS.equals(parser.getNamespace()) && parser.getDepth() <= itemDepth + 2) {
				String candidate = parser.getAttributeValue(null, "url");
				if (candidate != null && !candidate.isEmpty()) {
					// The first thumbnail with a URL is kept as a fallback for when no other image
					// is found.
					if ("thumbnail".equals(parser.getName()) && thumbnailUrl.isEmpty()) {
						thumbnailUrl = candidate;
					}
					// The first image content wins. It is replaced only when its width is known
					// and below 320, the candidate is at least 320 wide and both share a URL
					// before any query. So a 140-wide "a.jpg?w=140" gives way to a 460-wide
					// "a.jpg?w=460". A first image with no width attribute is never replaced.
					if ("content".equals(parser.getName()) && imageMedium(parser)) {
						candidateWidth = imageWidth(parser.getAttributeValue(null, "width"));
						// Replace a small image only with a wider rendition of the same picture.
						if (imageUrl.isEmpty() || imageWidth > 0 && imageWidth < 320
								&& candidateWidth >= 320
								&& imageUrl.split("\\?", 2)[0].equals(candidate.split("\\?", 2)[0])) {
							imageUrl = candidate;
							imageWidth = candidateWidth;
						}
					}
				}
				continue;
			}
			// Every other element counts only as a direct child of the item.
			if (parser.getDepth() != itemDepth + 1) continue;
			// Author text is kept only for sources that allow personal previews.
			if (DUBLIN_CORE.equals(parser.getNamespace()) && "creator".equals(parser.getName())
					&& source.allowsPersonalPreview()) {
				author = parser.nextText().trim();
				continue;
			}
			// Elements in any other namespace are ignored.
			if (!parser.getNamespace().isEmpty()) continue;
			switch (parser.getName()) {
				case "title":
					title = parser.nextText().trim();
					break;
				case "link":
					link = parser.nextText().trim();
					break;
				case "pubDate":
					published = parser.nextText().trim();
					break;
				case "description":
					if (source.allowsPersonalPreview()) description = readDescription(parser);
					break;
				// An enclosure counts only when no image is set yet, and because it leaves the
				// width at 0, later media content cannot replace it.
				case "enclosure":
					String type = parser.getAttributeValue(null, "type");
					String enclosure = parser.getAttributeValue(null, "url");
					if (imageUrl.isEmpty() && type != null && type.startsWith("image/")
							&& enclosure != null) imageUrl = enclosure;
					break;
				default:
					break;
			}
		}
		if (title.isEmpty() || !directPublisherUrl(link, source)) return null;
		// The suffix swap keeps the space before the zone, so "10:00:00 EST" becomes "10:00:00
		// -0500", which RFC 1123 parsing accepts; an empty or otherwise unparseable date drops the
		// item.
		try {
			// Map the EST and EDT zone abbreviations to numeric offsets.
			if (published.endsWith(" EST")) published = published.substring(0, published.length() - 3) + "-0500";
			else if (published.endsWith(" EDT")) published = published.substring(0, published.length() - 3) + "-0400";
			Instant parsed = ZonedDateTime.parse(published, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
			// The chosen image wins, falling back to the first thumbnail, or an empty string when
			// neither exists.
			return new Story(source, title, link, parsed, description, author,
				imageUrl.isEmpty() ? thumbnailUrl : imageUrl);
		} catch (DateTimeParseException ignored) {
			return null;
		}
	}

	private static boolean imageMedium(XmlPullParser parser) {
		String medium = parser.getAttributeValue(null, "medium");
		String type = parser.getAttributeValue(null, "type");
		return "image".equals(medium) || medium == null && (type == null || type.startsWith("image/"));
	}

	/**
	 * A missing (null) or non-numeric width becomes 0, which the caller treats as unknown.
	 */
	private static int imageWidth(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ignored) {
			return 0;
		}
	}

	/**
	 * Entered on the description start tag and always reads through to its matching end tag, even
	 * past the cap, so the caller stays aligned with the item's other elements.
	 */
	private static String readDescription(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		StringBuilder description = new StringBuilder();
		while (true) {
			int token = next(parser);
			if (token == XmlPullParser.END_DOCUMENT
					|| token == XmlPullParser.END_TAG && parser.getDepth() == depth) break;
			// Past the cap, tokens are still consumed but nothing is appended. Appends are cut to
			// the remaining room, so the text before trimming never exceeds MAX_DESCRIPTION_CHARS.
			if (description.length() >= MAX_DESCRIPTION_CHARS) continue;
			if ((token == XmlPullParser.TEXT || token == XmlPullParser.CDSECT
					|| token == XmlPullParser.ENTITY_REF)) {
				String text = parser.getText();
				if (text != null) description.append(text, 0, Math.min(text.length(),
					MAX_DESCRIPTION_CHARS - description.length()));
			} else if (token == XmlPullParser.END_TAG || token == XmlPullParser.START_TAG
					&& "br".equals(parser.getName())) {
				description.append(' ');
			}
		}
		return description.toString().trim();
	}

	/**
	 * Uses nextToken rather than next, so comments, processing instructions and whitespace also
	 * come back for callers to skip; a DOCDECL token aborts the whole parse.
	 */
	private static int next(XmlPullParser parser) throws IOException, XmlPullParserException {
		int token = parser.nextToken();
		if (token == XmlPullParser.DOCDECL) throw new IOException("Document types are unsupported");
		return token;
	}

	/**
	 * Requires https, the source's exact article host, no user info and the default or 443 port.
	 * The path, after dot segments are removed, must start with the source's article path, so
	 * "/news/../x" normalizes to "/x" and fails a "/news/" prefix. A malformed or empty link
	 * returns false.
	 */
	private static boolean directPublisherUrl(String value, Source source) {
		try {
			URI uri = new URI(value);
			return "https".equalsIgnoreCase(uri.getScheme())
				&& source.articleHost.equalsIgnoreCase(uri.getHost())
				&& uri.getUserInfo() == null
				&& (uri.getPort() == -1 || uri.getPort() == 443)
				&& uri.normalize().getPath().startsWith(source.articlePath);
		} catch (URISyntaxException ignored) {
			return false;
		}
	}

	/**
	 * Takes stories from the front of the list until wanted are found, keeping those published
	 * from one day, or seven when wholeWeek, before now up to five minutes after it, both ends
	 * inclusive. Because parse returns newest first, this yields the newest stories in the window.
	 * A wanted of zero or less gives an empty list.
	 */
	static List<Story> select(List<Story> stories, Instant now, boolean wholeWeek, int wanted) {
		Instant start = now.minus(Duration.ofDays(wholeWeek ? 7 : 1));
		Instant end = now.plus(Duration.ofMinutes(5));
		List<Story> result = new ArrayList<>();
		for (Story story : stories) {
			if (result.size() >= wanted) break;
			if (!story.published.isBefore(start) && !story.published.isAfter(end)) result.add(story);
		}
		return result;
	}

	/**
	 * Interleaves feeds round by round: round r takes the r-th story of each list, orders that
	 * wave newest first, and appends stories whose articleKey is new. With lists of 3 and 1
	 * stories and wanted 3, round 0 yields both first stories and round 1 the second story of the
	 * longer list. Stops once wanted is reached or every list is exhausted.
	 */
	static List<Story> mix(List<List<Story>> sources, int wanted) {
		List<Story> result = new ArrayList<>();
		Set<String> urls = new HashSet<>();
		for (int round = 0; result.size() < wanted; round++) {
			List<Story> wave = new ArrayList<>();
			for (List<Story> source : sources) {
				if (round < source.size()) wave.add(source.get(round));
			}
			if (wave.isEmpty()) break;
			wave.sort(Comparator.comparing(story -> story.published, Comparator.reverseOrder()));
			for (Story story : wave) {
				if (result.size() >= wanted) break;
				if (urls.add(articleKey(story))) result.add(story);
			}
		}
		return result;
	}

	/**
	 * Drops the query and fragment so links differing only in parameters or anchors count as one
	 * article.
	 */
	static String articleKey(Story story) {
		return story.url.split("[?#]", 2)[0];
	}

	/**
	 * Each story joins the first cluster whose lead headline matches it and otherwise starts a new
	 * cluster. headlines holds each cluster's lead headline at the same index as the cluster.
	 * Clusters are then ordered by distinct publisher hosts, most first; the stable sort keeps
	 * first-seen order for ties. At most wanted clusters are returned.
	 */
	static List<Highlight> highlights(List<Story> stories, int wanted) {
		List<Highlight> groups = new ArrayList<>();
		List<Headline> headlines = new ArrayList<>();
		for (Story story : stories) {
			Headline headline = new Headline(story.title);
			int existing = 0;
			while (existing < headlines.size() && !headlines.get(existing).matches(headline)) {
				existing++;
			}
			if (existing < groups.size()) {
				groups.get(existing).add(story);
			} else {
				groups.add(new Highlight(story));
				headlines.add(headline);
			}
		}
		groups.sort(Comparator.comparingInt((Highlight highlight) -> highlight.publishers.size())
			.reversed());
		// Returns a copy, so the result does not share structure with the sorted working list.
		return new ArrayList<>(groups.subList(0, Math.min(wanted, groups.size())));
	}

}
