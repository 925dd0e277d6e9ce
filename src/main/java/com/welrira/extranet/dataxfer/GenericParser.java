package com.welrira.extranet.dataxfer;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses an xml document and walks it, handing each node to the subclass's method for its
 * node type. The subclass walks further by calling processChildren and processAttributes.
 */
public abstract class GenericParser {

  /**
   * Parses the document and walks it from the document node.
   *@param xmlDocument String
   */
  public GenericParser(String xmlDocument) throws IOException, SAXException {
    Document document;
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xmlDocument)));
    }
    catch (ParserConfigurationException ex) {
      throw new SAXException(ex);
    }
    processNode(document);
  }

  /**
   * Parses a document whose every character is XORed with XORVAL.
   *@param xmlDocument String
   *@param XORVAL int
   */
  public GenericParser(String xmlDocument, int XORVAL) throws IOException, SAXException {
    this(xor(xmlDocument, XORVAL));
  }

  private static String xor(String xmlDocument, int XORVAL) {
    StringBuffer document = new StringBuffer(xmlDocument.length());
    for (int i = 0; i < xmlDocument.length(); i++)
      document.append((char) (xmlDocument.charAt(i) ^ XORVAL));
    return document.toString();
  }

  /**
   * Hands the node to the method for its node type.
   *@param node org.w3c.dom.Node
   */
  private void processNode(Node node) throws IOException {
    switch (node.getNodeType()) {
      case Node.DOCUMENT_NODE:
        documentNode(node);
        break;
      case Node.ELEMENT_NODE:
        elementNode(node);
        break;
      case Node.TEXT_NODE:
        textNode(node);
        break;
      case Node.CDATA_SECTION_NODE:
        cdatasectionNode(node);
        break;
      case Node.COMMENT_NODE:
        commentNode(node);
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        processinstructionNode(node);
        break;
      case Node.ENTITY_REFERENCE_NODE:
        entityreferenceNode(node);
        break;
      case Node.DOCUMENT_TYPE_NODE:
        documenttypeNode(node);
        break;
    }
  }

  /**
   * Walks the children of the node in document order.
   *@param node org.w3c.dom.Node
   */
  public void processChildren(Node node) throws IOException {
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
      processNode(children.item(i));
  }

  /**
   * Hands each attribute of the node to attributeNode.
   *@param node org.w3c.dom.Node
   */
  public void processAttributes(Node node) {
    NamedNodeMap attributes = node.getAttributes();
    if (attributes == null)
      return;
    for (int i = 0; i < attributes.getLength(); i++)
      attributeNode(node, attributes.item(i));
  }

  public abstract void documentNode(Node node) throws IOException;

  public abstract void elementNode(Node node) throws IOException;

  public abstract void textNode(Node node);

  public abstract void cdatasectionNode(Node node);

  public abstract void commentNode(Node node);

  public abstract void processinstructionNode(Node node);

  public abstract void entityreferenceNode(Node node);

  public abstract void documenttypeNode(Node node);

  public abstract void attributeNode(Node entityNode, Node node);
}
