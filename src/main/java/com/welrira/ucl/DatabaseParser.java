package com.welrira.ucl;

import com.welrira.extranet.dataxfer.GenericParser;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * An xml document parser.
 *
 */
public class DatabaseParser extends GenericParser {

static private PrintWriter out;
	
	private GenericObject database;
	private GenericObject table;
	private GenericObject primarykey;
	private GenericObject field;

	private Node documentNode;
	
	private boolean processingtable = false;
	private boolean processingprimarykey = false;
	private boolean processingfield = false;
	
	static
	{
		out = new PrintWriter(System.out);
	}
				
	
	/**
	 * 
	 *@param xmlDocument String
	 **/
	public DatabaseParser(String xmlDocument)
		throws IOException, SAXException {
		super(xmlDocument);
	}

	/**
	 * 
	 *@param xmlDocument String
	 **/
	public DatabaseParser(String xmlDocument, int XORVAL)
		throws IOException, SAXException {
		super(xmlDocument, XORVAL);
	}

	/**
	 *
	 *@param node org.w3c.dom.Node
	 *@exception IOException
	 */
	public void documentNode(Node node) throws IOException {
		// The document root only walks its children, and the database object is created when a
		// database element is reached.
		documentNode = node;
		processChildren(node);
	}

	/**
	 *
	 *@param node org.w3c.dom.Node
	 *@exception IOException
	 */
	public void elementNode(Node node) throws IOException {
		String nodeName = node.getNodeName();
		// This holds the first child's value and is used only for database. It is leading
		// whitespace text if present, or null when the first child is an element, since DOM
		// elements have no value.
		String nodeValue = "";
		if(node.getFirstChild() != null)
			nodeValue = node.getFirstChild().getNodeValue();
		// Names match case-insensitively. Only database and table elements have their children
		// visited, so fields and primary keys are read only inside a table, and other elements and
		// their contents are skipped.
		if(nodeName.equalsIgnoreCase("database"))
		{
			database = new GenericObject(nodeValue);
			processChildren(node);
		}
		if(nodeName.equalsIgnoreCase("table"))
		{
			// The flag is set before processAttributes so that attributeNode stores the attributes
			// on this table.
			processingtable = true;
			table = new GenericObject();
			processAttributes(node);
			processChildren(node);
			String name = table.getString("name");
			table.setObjectName(name);
			// This needs a database element already processed, since a table before one meets a
			// null database.
			database.addDuplicateObject("tables",table);
			processingtable = false;
		}
		if(nodeName.equalsIgnoreCase("field"))
		{
			processingfield = true;
			field = new GenericObject();
			processAttributes(node);
			String name = field.getString("name");
			field.setObjectName(name);
			// The field attaches to the most recent table, which is the enclosing one when fields
			// are nested in a table element.
			table.addDuplicateObject("fields",field);
			processingfield = false;
		}
		if(nodeName.equalsIgnoreCase("primarykey"))
		{
			processingprimarykey = true;
			primarykey = new GenericObject();
			processAttributes(node);
			table.setParameter("primarykey",primarykey);
			processingprimarykey = false;
		}
	}

	public void textNode(Node node) {
		// not to be used
	}

	/**
	 *
	 *@param node org.w3c.dom.Node
	 */
	public void cdatasectionNode(Node node) {
		// not to be used
	}

	/**
	 *
	 *@param node org.w3c.dom.Node
	 */
	public void commentNode(Node node) {
		// not to be used
	}

	/**
	 *
	 *@param node org.w3c.dom.Node
	 */
	public void processinstructionNode(Node node) {
		// not to be used
	}

	/**
	 *
	 *@param node org.w3c.dom.Node
	 */
	public void entityreferenceNode(Node node) {
		// not to be used
	}

	/**
	 *
	 *@param node org.w3c.dom.Node
	 */
	public void documenttypeNode(Node node) {
		// not to be used
	}

	/**
	 * Stores the attribute on the object currently being processed.
	 *@param entityNode org.w3c.dom.Node
	 *@param node org.w3c.dom.Node
	 */
	public void attributeNode(Node entityNode, Node node) {
		String nodeName = node.getNodeName();
		String nodeValue = node.getNodeValue();
		
		// Field and primary key are tested before table because they are processed while
		// processingtable is still true.
		if(processingfield)
			field.setParameter(nodeName,nodeValue);
		else
		if(processingtable && !processingprimarykey)
			table.setParameter(nodeName,nodeValue);
		else
		if(processingprimarykey)
			primarykey.setParameter(nodeName,nodeValue);
	}

	/**
	 *
	 *@return The documentNode value
	 */
	public Node getDocumentNode() {
		return documentNode;
	}
	
	public GenericObject getDatabase()
	{
		// This is null until a database element is parsed, and a later database element replaces
		// the earlier object.
		return database;
	}
}
