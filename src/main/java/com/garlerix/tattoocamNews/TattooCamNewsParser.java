package com.garlerix.tattoocamNews;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * - This class parses XML feeds from a given input stream.
 *   The feed holds one news topic whose elements are read into a single entry.
 */

public class TattooCamNewsParser {
    // We don't use namespaces
    private static final String ns = null;
    
    /** Parse an XML file provided as stream input.
     * 
     * @param inputStream File to parse.
     * @return List of parsed entries (one entry contains
     *          all elements which represent same topic info).
     * @throws XmlPullParserException XmlPullParser can throw this during reading InputStream.
     * @throws IOException            InputStream usage can throw this exception: close(), .next().
     */
    public List<Entry> parse(InputStream inputStream) throws XmlPullParserException, IOException {
        // The stream is always closed here, whatever the outcome, so callers must not read from it
        // afterwards.
        try{
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so names are matched as written and ns stays null in
            // every require().
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // Moves to the root element. readEntry then requires it to be news, otherwise
            // require() throws XmlPullParserException.
            parser.nextTag();
            return readNewsTag(parser);
        } finally {
            inputStream.close();
        }
    } // parse()

    /** Reads the news xml file for supported availability of topics.
     *  Right news tag contain ONE topic only.
     * 
     * @param parser Parser the XmlPullParser having the TattooCAM news toplevel info
     * @return List of one entry (elements are tied together). 
     * @throws XmlPullParserException XmlPullParser can throw this during reading InputStream.
     * @throws IOException            InputStream usage can throw this exception: close(), .next().
     */
    private List<Entry> readNewsTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Always returns a list of exactly one entry, or throws.
        List<Entry> entries = new ArrayList<Entry>();
        entries.add(readEntry(parser));
        return entries;
    } // readNewsTag()
    
    /** Reads one full "news" element with all its known child tags;
     *  unknown tags are skipped.
     * @param parser
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
    private Entry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The root must be a news element with no namespace. Anything else throws before any field
        // is read.
        parser.require(XmlPullParser.START_TAG, ns, "news");

        // initialize all elements need to extract from XML file
        String version = null;
        String effect = null;
        String maxver = null; 
        String minver = null;
        String topicimg = null;
        String body = null; 
        String viewlink = null;
        String link = null;
        String viewclickaction = null;

        // constructs one entry using all given tags/parameters
        while (parser.next() != XmlPullParser.END_TAG) {
            // Whitespace, text and other events between child elements are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            } else {
                String name = parser.getName();
                if(name.equals("version")){
                    version = readVersion(parser);
                } else if (name.equals("effect")) {
                    effect = readEffect(parser);
                } else if (name.equals("maxver")) {
                    maxver = readMaxver(parser);
                } else if (name.equals("minver")) {
                    minver = readMinver(parser);
                } else if (name.equals("topicimg")) {
                    topicimg = readTopicImg(parser);
                } else if (name.equals("body")) {
                    body = readBody(parser);
                } else if (name.equals("viewlink")) {
                    viewlink = readViewlink(parser);
                } else if (name.equals("link")) {
                    link = readLink(parser);
                } else if (name.equals("viewclickaction")) {
                    viewclickaction = readViewclickaction(parser);
                } else {
                    // Unknown child elements are skipped together with their whole subtree, so the
                    // loop stays at the news level.
                    skip(parser);
                }
            }
        }
        
        return new Entry(version
                , effect
                , maxver
                , minver
                , topicimg
                , body
                , viewlink
                , link
                , viewclickaction);
    } // readEntry()
    
    // Make above easy by reading a tag into variable
    // since for every given tag same readText activity to perform just double checks for valid XML file, ends will discard content until END_TAG
    // reads no more than given TAG from INPUT_TAG
    private String readVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Each reader starts on the opening tag and must end on the matching closing tag. A child
        // element inside, e.g. <body>a<b/></body>, leaves the parser on START_TAG b, and the
        // END_TAG check throws.
        parser.require(XmlPullParser.START_TAG, ns, "version");
        String version = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "version");
        return version;
    }
    
    private String readTopicImg(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "topicimg");
        String topicimg = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "topicimg");
        return topicimg;
    }
    
    private String readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "body");
        String body = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "body");
        return body;
    }
    
    private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "link");
        String link = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "link");
        return link;
    }

    private String readViewlink(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "viewlink");
        String viewlink = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "viewlink");
        return viewlink;
    }
    
    private String readViewclickaction(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "viewclickaction");
        String viewclickaction = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "viewclickaction");
        return viewclickaction;
    }

    private String readEffect(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "effect");
        String effect = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "effect");
        return effect;
    }
    private String readMaxver(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "maxver");
        String maxver = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "maxver");
        return maxver;
    }
    private String readMinver(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "minver");
        String minver = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "minver");
        return minver;
    }
    
    // For simplicity it is assumed that the XML file has NO sub-tags under tag name
    // So just reading the text and moving to END_TAG to return content.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An empty element such as <body></body> gives "": next() lands directly on END_TAG, which
        // is where the caller's require() expects it.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves past the text onto the closing tag, which the caller then checks.
            parser.nextTag();
        }
        return result;
    }
    
    // Utility function if need to skip any unexpected tag.
    /** Skips the current tag with all nested sub-tags (totalTag counts open tags).
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called on a START_TAG, because the depth counter starts at 1 for it.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Example: on <a><b/>x</a> the events are START b (2), END b (1), TEXT (1), END a (0). The
        // parser stops on the closing a, and readEntry's next() continues from there.
        int totalTag = 1;
        while (totalTag != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                --totalTag;
                break;
            case XmlPullParser.START_TAG:
                ++totalTag;
                break;
            default:
                break;
            }
        }
    } // skip()

    
    /**
     * Entry - contains parsed news notification.
     */
    public static class Entry { 
        /**
         * Any field may be null when its tag is missing, or empty when the tag has no text.
         */
        public final String version;
        public final String body;
        public final String link;
        public final String viewlink;
        public final String effect;
        public final String maxver;
        public final String minver;
        public final String topicimg;
        public final String viewclickaction;
        
        /**
         * The parameter order (version, effect, maxver, minver, ...) differs from the field order.
         * readEntry passes its arguments in this order.
         */
        private Entry(String version
                , String effect
                , String maxver
                , String minver
                , String topicimg
                , String body
                , String viewlink
                , String link
                , String viewclickaction) {
            this.version = version;
            this.effect = effect;
            this.maxver = maxver;
            this.minver = minver;
            this.topicimg = topicimg;
            this.body = body;
            this.viewlink = viewlink;
            this.link = link;
            this.viewclickaction = viewclickaction;
        }
        
    } // Entry class

} // TattooCamNewsParser class
