package com.norvevan.hrmonitor.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.Writer;

/*
 * The XML calls TcxWriter makes, handed on to the platform XmlSerializer.
 */
public class XmlWriter {

    private final XmlSerializer serializer;

    public XmlWriter() {
        serializer = Xml.newSerializer();
    }

    public void setOutput(Writer writer) throws IOException {
        serializer.setOutput(writer);
    }

    public void startDocument(String encoding, Boolean standalone) throws IOException {
        serializer.startDocument(encoding, standalone);
    }

    public void startTag(String namespace, String name) throws IOException {
        serializer.startTag(namespace, name);
    }

    public void attribute(String namespace, String name, String value) throws IOException {
        serializer.attribute(namespace, name, value);
    }

    public void text(String text) throws IOException {
        serializer.text(text);
    }

    public void endTag(String namespace, String name) throws IOException {
        serializer.endTag(namespace, name);
    }

    public void flush() throws IOException {
        serializer.flush();
    }

    public void endDocument() throws IOException {
        serializer.endDocument();
    }
}
