/*
 * Downloads an RSS feed and parses it with a namespace-aware SAX parser that uses this object as
 * its own handler. getLatestArticles resets the parse state and starts the parse. startElement
 * opens an item, characters gathers text, and endElement stores that text in the open item's field
 * or closes the item. The parse state lives in instance fields, so one instance must not read two
 * feeds at once.
 */
package rss;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Descarga una fuente RSS y lee sus items, en el orden de la fuente.
 */
public class XmlHandler extends DefaultHandler {

	static final String NS_CONTENIDO = "http://purl.org/rss/1.0/modules/content/";

	LinkedList<RssFeedStructure> items;
	RssFeedStructure itemActual;
	StringBuilder texto = new StringBuilder();

	/**
	 * Una direccion que no se puede leer o que no es una fuente RSS da una lista vacia.
	 */
	public List<RssFeedStructure> getLatestArticles(String url) {
		items = new LinkedList<RssFeedStructure>();
		itemActual = null;
		try {
			URLConnection conexion = new URL(url).openConnection();
			// Connecting and reading each wait at most 15 s.
			conexion.setConnectTimeout(15000);
			conexion.setReadTimeout(15000);
			InputStream entrada = conexion.getInputStream();
			try {
				SAXParserFactory factoria = SAXParserFactory.newInstance();
				factoria.setNamespaceAware(true);
				factoria.newSAXParser().parse(entrada, this);
			} finally {
				entrada.close();
			}
		} catch (Exception e) {
			// Any failure, even midway, drops the items already read and returns an empty list.
			items.clear();
		}
		return items;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atributos) {
		if (localName.equals("item")) itemActual = new RssFeedStructure();
		// The buffer is cleared at every start tag, so at an end tag it holds only the text after
		// the last opening tag, such as the title's own text.
		texto.setLength(0);
	}

	@Override
	public void characters(char[] ch, int inicio, int longitud) {
		texto.append(ch, inicio, longitud);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Elements outside an item, such as the channel's own title, are ignored.
		if (itemActual == null) return;
		String valor = texto.toString().trim();
		if (localName.equals("item")) {
			items.add(itemActual);
			itemActual = null;
		} else if (NS_CONTENIDO.equals(uri) && localName.equals("encoded")) {
			itemActual.encodedContent = valor;
		} else if (uri.length() == 0 && localName.equals("title")) {
			itemActual.title = valor;
		} else if (uri.length() == 0 && localName.equals("description")) {
			itemActual.description = valor;
		} else if (uri.length() == 0 && localName.equals("pubDate")) {
			itemActual.pubDate = valor;
		} else if (uri.length() == 0 && localName.equals("guid")) {
			try {
				// A guid of "12345" gives 12345, while a guid that is a link fails to parse and
				// gives 0.
				itemActual.articleId = Long.parseLong(valor);
			} catch (NumberFormatException e) {
				itemActual.articleId = 0;
			}
		}
	}
}
