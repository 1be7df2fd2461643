package rss;

/**
 * Una noticia (item) de una fuente RSS. XmlHandler rellena sus campos al leer la fuente.
 */
public class RssFeedStructure {

	String title;
	String description;
	String encodedContent;
	String pubDate;
	long articleId = 0;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * El contenido ampliado del item (content:encoded).
	 */
	public String getEncodedContent() {
		return encodedContent;
	}

	public String getPubDate() {
		return pubDate;
	}

	/**
	 * El guid del item cuando es un numero; 0 si la fuente no da ninguno.
	 */
	public long getArticleId() {
		return articleId;
	}
}
