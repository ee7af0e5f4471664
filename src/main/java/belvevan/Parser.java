package belvevan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Wraps one DocumentBuilder for reading and creating documents; a DocumentBuilder is not
 * thread-safe, so one Parser should not be shared across threads.
 */
public class Parser {

	DocumentBuilder builder;

	// various tags of our application
	
	/**
	 * Element names used when reading and writing archive documents; changing one makes files
	 * written before unreadable.
	 */
	public static final String	Tag_Application		= "BelveVan";
	public static final String	Tag_Account			= "Account";
	public static final String	Tag_Alliance		= "Alliance";
	public static final String	Tag_BattleReport	= "BattleReport";
	public static final String	Tag_BlackHole		= "BlackHole";
	public static final String	Tag_Planet			= "Planet";
	public static final String	Tag_Player			= "Player";
	public static final String	Tag_Ships			= "Ships";
	public static final String	Tag_SpyReport		= "SpyReport";

	// various attributes of our application tags
	
	/**
	 * Attribute names of the archive elements; like the tags, they form the stored file format.
	 */
	public static final String	Attribute_Attacker				= "attacker";
	public static final String	Attribute_Attacked				= "attacked";
	public static final String	Attribute_Alliance				= "alliance";
	public static final String	Attribute_Alliance_Id			= "allianceId";
	public static final String	Attribute_Data					= "data";
	public static final String	Attribute_Debris				= "debris";
	public static final String	Attribute_Default				= "default";
	public static final String	Attribute_Defender				= "defender";
	public static final String	Attribute_Emblems				= "emblems";
	public static final String	Attribute_Flavor				= "flavor";
	public static final String	Attribute_Id					= "id";
	public static final String	Attribute_isAsteroid			= "isAsteroid";
	public static final String	Attribute_isEvent				= "isEvent";
	public static final String	Attribute_Language				= "language";
	public static final String	Attribute_Level					= "level";
	public static final String	Attribute_Name					= "name";
	public static final String	Attribute_Notes					= "notes";
	public static final String	Attribute_Outpost				= "outpost";
	public static final String	Attribute_Owner					= "owner";
	public static final String	Attribute_Owner_Id				= "ownerId";
	public static final String	Attribute_Points				= "points";
	public static final String	Attribute_Position				= "position";
	public static final String	Attribute_Power					= "power";
	public static final String	Attribute_Priority				= "priority";
	public static final String	Attribute_Setup					= "setup";
	public static final String	Attribute_Specialization		= "specialization";
	public static final String	Attribute_SpiceValue			= "spiceValue";
	public static final String	Attribute_Stars					= "stars";
	public static final String	Attribute_Status				= "status";
	public static final String	Attribute_Secondary_Status		= "secondaryStatus";
	public static final String	Attribute_Tag					= "tag";
	public static final String	Attribute_Time					= "time";
	public static final String	Attribute_Title					= "title";
	public static final String	Attribute_Upgrade				= "upgrade";
	public static final String	Attribute_Version				= "version";

	/**
	 * Constructor to create a new parser
	 * 
	 * @throws ParserConfigurationException
	 *             Thrown, if there is a problem with the configuration of the
	 *             parser
	 */
	public Parser()
			throws ParserConfigurationException {
		// Settings must be applied to the factory before newDocumentBuilder, since the builder
		// keeps the configuration it was created with.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the parser does not validate
		factory.setValidating(false);
		// the parser should ignore whitespaces in tag content
		factory.setIgnoringElementContentWhitespace(true);
		// never resolve external entities or DTDs of imported documents
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Together with the next line, keeps parsing from opening files or network locations named
		// inside an imported document.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name is specific to the Xerces-based parser; a different parser
		// implementation may reject it with ParserConfigurationException.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// and finally fetch a parser
		builder = factory.newDocumentBuilder();
	}

	/**
	 * Parses the contents of 'inputstream' as a xml document. Returns the
	 * document on success, {@code null} otherwise
	 * 
	 * @param is
	 *            an input stream with valid xml document contents
	 * @return the parsed Dom document or {@code null} on errors
	 */
	public Document getDocument(InputStream is) {
		// Stays null if parsing fails, so callers must check for null rather than catch an
		// exception.
		Document doc = null;

		try {
			// The stream is read to its end but the caller keeps ownership and must close it.
			doc = builder.parse(is);
		}
		catch (Exception ex) {
			// Every failure, including IO errors and malformed XML, ends here and is reported only
			// on standard error.
			ex.printStackTrace();
		}
		return doc;
	}

	/**
	 * Creates a new empty document
	 * 
	 * @return the new empty document
	 */
	public Document getDocument() {
		// The new document has no root element; the caller must append one before writing.
		return builder.newDocument();
	}

	/**
	 * You can use this method to save any xml document to a file or to a
	 * another output stream
	 * 
	 * @param os
	 *            the output stream to receive the newly created xml document
	 * @param doc
	 *            the DOM document tree to process
	 */
	public void writeDocument(OutputStream os,
			Document doc) throws IOException {

		// Transformer errors, such as a failed write, are passed on as an IOException.
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer;

			// An identity transformer copies the DOM unchanged; only the output properties below
			// affect the result.
			transformer = tFactory.newTransformer();
			// Indentation only adds whitespace, which the reader drops again through
			// setIgnoringElementContentWhitespace.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(os);

			// The output stream is not closed or flushed beyond what transform does; the caller
			// closes it.
			transformer.transform(source, result);
		}
		catch (TransformerConfigurationException e) {
			throw new IOException(e);
		}
		catch (TransformerException e) {
			throw new IOException(e);
		}

	}
}
