/*
 * Exposes an XML element as an IConfiguration: its attributes are the values and its child
 * elements with a given tag name are the child configurations. An instance is built from a file
 * path or a class path resource, parsing with a new DocumentBuilder each time and wrapping the
 * document's root element.
 */
package jp.co.telranex.util.config;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XMLの要素による設定情報。値は属性に持つ。
 */
public class DOMConfiguration implements IConfiguration {
	/**
	 * 要素。
	 */
	Element element;

	/**
	 * コンストラクタ。
	 * @param element 要素
	 */
	DOMConfiguration(Element element) {
		this.element = element;
	}

	/**
	 * ファイルのルート要素による設定情報。
	 * @param file ファイル名
	 * @throws Exception ファイルが無い、または読めない場合
	 */
	public DOMConfiguration(String file) throws Exception {
		// The file is parsed inside the this(...) call, which must be the first statement.
		this(builder().parse(new java.io.File(file)).getDocumentElement());
	}

	/**
	 * クラスパス上のリソースのルート要素による設定情報。
	 * @param name リソース名
	 * @return 設定情報
	 * @throws Exception リソースが無い、または読めない場合
	 */
	public static DOMConfiguration findResource(String name) throws Exception {
		// The resource is looked up through the current thread's context class loader; a missing
		// one raises FileNotFoundException with its name.
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
		if (is == null) {
			throw new FileNotFoundException(name);
		}
		try {
			return new DOMConfiguration(builder().parse(is).getDocumentElement());
		} finally {
			is.close();
		}
	}

	static DocumentBuilder builder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	public IConfiguration getAttributes() {
		// The element is its own attribute view, so getAttributes().get(name) and get(name) read
		// the same attribute.
		return this;
	}

	public String get(String name) {
		// hasAttribute is checked because DOM getAttribute returns an empty string for an absent
		// attribute, which would hide the null the interface promises.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public String get(String name, String def) {
		String value = get(name);
		return value == null ? def : value;
	}

	public int getInteger(String name) {
		// A missing attribute passes null to parseInt, which throws NumberFormatException.
		return Integer.parseInt(get(name));
	}

	public IConfiguration getChild(String name) {
		List<IConfiguration> list = listChild(name);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<IConfiguration> listChild(String name) {
		List<IConfiguration> list = new ArrayList<IConfiguration>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only direct children are matched, in document order; text, comments and deeper
			// descendants are skipped.
			if (node instanceof Element && node.getNodeName().equals(name)) {
				list.add(new DOMConfiguration((Element)node));
			}
		}
		return list;
	}
}
