/*
 * Turns a GC log made of XML fragments into tab-separated rows, one per collection, optionally
 * limited to a time range. main calls checkArgs to read the file name and the optional bounds,
 * then init to build the DOM parser, then start. start scans the lines for the opening tags of
 * GcType values and buffers each fragment until its closing tag brings the nesting count to zero.
 * It then hands the fragment to parseXml, which fills a GcInfo from the root's timestamp, its
 * times and its nursery and tenured memory figures. printInfo applies the range check and prints
 * the row under the columns that printHeader wrote.
 */
package jp.co.telranex.tool.log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.telranex.util.config.NullResolver;
import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * GcViewer.
 */
public class GcViewer {
	/** ログ. */
	static final CmnLogger logger = CmnLogFactory.getLogger();

	/**
	 * tag is the element name that start looks for at the start of a line, so entries with a null
	 * tag are never found directly. type is compared with the type attribute of an af element to
	 * turn it into NURSERY or TENURED. NONE means start is not inside a fragment.
	 */
	enum GcType {
		SYS("sys"),
		AF("af"),
		NURSERY(null, "nursery"),
		TENURED(null, "tenured"),
		CONCURRENT("con"),
		NONE(null);

		String tag;
		String type;

		GcType(String tag) {
			this.tag = tag;
		}
		GcType(String tag, String type) {
			this(tag);
			this.type = type;
		}
		String getTag() {
			return tag;
		}
		String getType() {
			return type;
		}
	}
	/**
	 * Taken from the freebytes, totalbytes and percent attributes. A missing or empty attribute
	 * gives 0.
	 */
	static class MemoryInfo {
		long freeBytes;
		long totalBytes;
		int percent;
	}
	/**
	 * gcType is the type attribute of the gc child, while type is the GcType, possibly refined.
	 * Each memory field is null when its element is absent.
	 */
	static class GcInfo {
		GcType type;
		Date timestamp;
		String gcType;
		double gcMs;
		double totalMs;
		MemoryInfo nurseryBefore;
		MemoryInfo tenuredBefore;
		MemoryInfo nurseryAfter;
		MemoryInfo tenuredAfter;
	}

	/** DEFER_NODE_EXPANSION key. */
	public static final String DEFER_NODE_EXPANSION = "http://apache.org/xml/features/dom/defer-node-expansion";

	public GcViewer() {
	}

	/** xml document builder. */
	DocumentBuilder builder;

	/**
	 * 初期化.
	 * @throws Exception 例外すべて
	 */
	public void init() throws Exception {
		// The DOCTYPE ban means any fragment that declares one fails to parse, and start then logs
		// it and skips it.
		DocumentBuilderFactory factory;
		factory = DocumentBuilderFactory.newInstance();
		// GCログにDOCTYPEは含まれないため、外部エンティティの読み込みを防ぐ
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		builder = factory.newDocumentBuilder();
		builder.setEntityResolver(new NullResolver());
	}

	/** ファイル. */
	String file;

	/**
	 * sdfPrm parses the command-line bounds and sdf formats the output column. Both use the
	 * default locale and time zone, while the timestamp attribute is parsed in the US locale.
	 */
	SimpleDateFormat sdfPrm = new SimpleDateFormat("yyyyMMddHHmmss");
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/** timestamp属性の書式. */
	SimpleDateFormat sdfTs = new SimpleDateFormat("MMM dd HH:mm:ss yyyy", Locale.US);

	/**
	 * -1 means no bound. checkArgs sets both fields in epoch milliseconds.
	 */
	long rangeFr = -1L;
	long rangeTo = -1L;

	/**
	 * 開始.
	 * @throws Exception 例外すべて
	 */
	public void start() throws Exception {
		logger.info(this, "open " + file);
		start(new FileInputStream(file));
	}

	void printHeader() {
		System.out.println(
				"timestamp\ttype\tgcType\tgcMs\ttotalMs\t" +
				"nursery(before) free\ttotal(NB)\tpercent(NB)\t" +
				"tenured(before) free\ttotal(TB)\tpercent(TB)\t" +
				"nursery(after) free\ttotal(NA)\tpercent(NA)\t" +
				"tenured(after) free\ttotal(TA)\tpercent(TA)\t"
				);
	}

	void printInfo(GcInfo info) throws Exception {
		if (info == null) {
			return;
		}
		// Both bounds are inclusive: a collection stamped exactly at rangeFr or rangeTo is still
		// printed.
		long time = info.timestamp.getTime();
		if ((rangeFr >= 0L && rangeFr > time) ||
 			(rangeTo >= 0L && rangeTo < time)) {
			return;
		}
		String msg = sdf.format(info.timestamp) + "\t" + 
				info.type + "\t" + info.gcType + "\t" + 
				info.gcMs + "\t" + info.totalMs + "\t";
		// Each missing section is padded with three empty cells, so the later columns stay aligned
		// with the header.
		if (info.nurseryBefore == null) {
			msg += "\t\t\t";
		}
		else {
			msg += info.nurseryBefore.freeBytes + "\t" + 
					info.nurseryBefore.totalBytes + "\t" +
					info.nurseryBefore.percent + "\t";
		}
		if (info.tenuredBefore == null) {
			msg += "\t\t\t";
		}
		else {
			msg += info.tenuredBefore.freeBytes + "\t" + 
					info.tenuredBefore.totalBytes + "\t" +
					info.tenuredBefore.percent + "\t";
		}
		if (info.nurseryAfter == null) {
			msg += "\t\t\t";
		}
		else {
			msg += info.nurseryAfter.freeBytes + "\t" + 
					info.nurseryAfter.totalBytes + "\t" +
					info.nurseryAfter.percent + "\t";
		}
		if (info.tenuredAfter == null) {
			msg += "\t\t\t";
		}
		else {
			msg += info.tenuredAfter.freeBytes + "\t" + 
					info.tenuredAfter.totalBytes + "\t" +
					info.tenuredAfter.percent + "\t";
		}
		System.out.println(msg);
	}

	GcInfo parseXml(GcType type, String buf) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(buf.getBytes());
		Document doc = builder.parse(bis);
		Element root = doc.getDocumentElement();
		// Concurrent fragments are kept only when event is "collection". A missing attribute reads
		// as an empty string in DOM, so such fragments are dropped as well. A null result is
		// ignored by printInfo.
		if (type == GcType.CONCURRENT) {
			String event = root.getAttribute("event");
			if (event != null) {
				if (! event.equals("collection")) {
					return null;
				}
			}
		}
		else if (type == GcType.AF) {
			// For af, a type of "nursery" or "tenured" switches to NURSERY or TENURED. Any other
			// value keeps AF.
			String attrType = root.getAttribute("type");
			if (attrType != null) {
				for (GcType gt : GcType.values()) {
					if (gt.getType() != null) {
						if (attrType.equals(gt.getType())) {
							type = gt;
							break;
						}
					}
				}
			}
		}
		GcInfo info = new GcInfo();
		info.type = type;
		String ts = root.getAttribute("timestamp");
		// A timestamp that is missing or badly formed makes parse throw. That aborts the whole
		// fragment, which start then logs.
		info.timestamp = sdfTs.parse(ts);
		info.totalMs = getTotalMs(root);

		Element gc = getChildElement(root, "gc");
		if (gc != null) {
			String gcType = gc.getAttribute("type");
			info.gcType = gcType;
			info.gcMs = getTotalMs(gc);
		}

		Element nursery = getChildElement(root, "nursery");
		info.nurseryBefore = parseMemoryInfo(nursery);

		Element tenured = getChildElement(root, "tenured");
		info.tenuredBefore = parseMemoryInfo(tenured);

		// Index 1 picks the second nursery or tenured child, which is stored as the after figures.
		// The first child gives the before figures.
		nursery = getChildElement(root, "nursery", 1);
		info.nurseryAfter = parseMemoryInfo(nursery);

		tenured = getChildElement(root, "tenured", 1);
		info.tenuredAfter = parseMemoryInfo(tenured);
		return info;
	}

	MemoryInfo parseMemoryInfo(Element ele) {
		if (ele == null) {
			return null;
		}
		MemoryInfo info = new MemoryInfo();
		info.freeBytes = getLongAttribute(ele, "freebytes");
		info.totalBytes = getLongAttribute(ele, "totalbytes");
		info.percent = (int)getLongAttribute(ele, "percent");
		return info;
	}

	/**
	 * time または timesms を参照する.
	 */
	double getTotalMs(Element ele) throws Exception {
		// Later matches overwrite earlier ones: a second time child wins over the first, and
		// timesms total wins over both. The result is 0.0 when none of them exists.
		double ret = 0.0;
		Element time = getChildElement(ele, "time");
		if (time != null) {
			ret = getDoubleAttribute(time, "totalms");
		}
		time = getChildElement(ele, "time", 1);
		if (time != null) {
			ret = getDoubleAttribute(time, "totalms");
		}
		time = getChildElement(ele, "timesms");
		if (time != null) {
			ret = getDoubleAttribute(time, "total");
		}
		return ret;
	}
	double getDoubleAttribute(Element ele, String name) {
		double ret = 0.0;
		String value = ele.getAttribute(name);
		if (value != null && value.length() > 0) {
			// Text that is not a number makes valueOf throw NumberFormatException. It propagates
			// out of parseXml, and start logs the fragment as a parse error.
			ret = Double.valueOf(value);
		}
		return ret;
	}
	long getLongAttribute(Element ele, String name) {
		long ret = 0;
		String value = ele.getAttribute(name);
		if (value != null && value.length() > 0) {
			ret = Long.valueOf(value);
		}
		return ret;
	}

	Element getChildElement(Element element, String name) {
		return getChildElement(element, name, 0);
	}

	Element getChildElement(Element element, String name, int pos) {
		int found = 0;
		Element ret = null;
		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals(name)) {
					// pos counts from zero: found counts matching children, so pos 0 returns the
					// first and pos 1 the second. Only direct children are searched, and null
					// comes back when there are fewer matches.
					if (++found > pos) {
						ret = (Element)child;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 開始.
	 * @param is InputStream
	 * @throws Exception 例外すべて
	 */
	public void start(InputStream is) throws Exception {
		StringBuilder buf = new StringBuilder();
		GcType type = GcType.NONE;
		int startLine = -1;
		int lineNo = 0;
		int count = 0;

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		printHeader();
		for (;;) {
			String line = br.readLine();
			if (line == null) {
				break;
			}
			lineNo++;
			String trim = line.trim();
			// The tag must be followed by a space, so a bare "<sys>" is not recognised. Any
			// recognised opening tag raises count, but only the first one seen while idle sets
			// type. startLine always ends up at the latest opening tag.
			for (GcType gt : GcType.values()) {
				if (gt.getTag() == null) {
					continue;
				}
				String tag = "<" + gt.getTag() + " ";
				if (trim.startsWith(tag)) {
					if (type == GcType.NONE) {
						type = gt;
						count = 0;
					}
					count++;
					startLine = lineNo;
				}
			}

			// Lines outside a fragment are only logged at debug level and are never buffered.
			if (type == GcType.NONE) {
				if (trim.length() > 0) {
					logger.debug(this, "? " + line);
				}
				continue;
			}
			// Lines are joined without newlines before they are parsed.
			buf.append(line);
			String endStr = "</" + type.getTag() + ">";
			// The closing tag may appear anywhere in the line, so a fragment written on one line
			// opens and closes in the same pass. Only the current type's closing tag lowers count.
			if (trim.indexOf(endStr) >= 0) {
				if (--count == 0) {
					try {
						GcInfo info = parseXml(type, buf.toString());
						printInfo(info);
					}
					catch (Exception ex) {
						// A failed fragment is logged and skipped. The buffer and type are reset
						// either way, so the next fragment starts clean.
						logger.error(this, "parse error line=(" + startLine + ")", ex);
					}
					buf.setLength(0);
					type = GcType.NONE;
				}
			}
		}
		br.close();
	}

	/**
	 * usage.
	 */
	void usage() {
		logger.error(this, "usage: [file] {from(yyyyMMddHHmmss)} {to(yyyyMMddHHmmss)}");
	}

	/**
	 * パラメータのチェック.
	 * @param args パラメータ
	 * @return true=OK、false=NG
	 */
	boolean checkArgs(String[] args) {
		// args[0] is the required file, args[1] the optional from bound and args[2] the optional
		// to bound, and any further arguments are ignored. A bound that fails to parse returns
		// false, so main prints the usage line and exits with status 9.
		if (args.length < 1) {
			return false;
		}
		file = args[0];
		if (args.length >= 2) {
			try {
				Date dt = sdfPrm.parse(args[1]);
				rangeFr = dt.getTime();
			}
			catch (Exception ex) {
				logger.error(this, "from parse error" + ex);
				return false;
			}
		}
		if (args.length >= 3) {
			try {
				Date dt = sdfPrm.parse(args[2]);
				rangeTo = dt.getTime();
			}
			catch (Exception ex) {
				logger.error(this, "to parse error" + ex);
				return false;
			}
		}
		return true;
	}

	/**
	 * @param args arguments
	 */
	public static void main(String[] args) {
		try {
			GcViewer obj = new GcViewer();
			if (!obj.checkArgs(args)) {
				obj.usage();
				System.exit(9);
			}
			// init must run before start, because parseXml uses builder.
			obj.init();
			obj.start();
		}
		catch (Exception ex) {
			logger.error(GcViewer.class, "error", ex);
		}
	}

}
