/*
 * Parses VAST, VMAP and MAST XML through AdsValueParser and the builder that AdsBuilderFactory
 * picks for each parsed DOM. Relative URLs in the documents resolve against BASE. One test joins a
 * wrapper to its inline document and checks the ad that VastAdParser builds from them. A second
 * checks the error codes for malformed documents and unsupported versions, and a third checks
 * duration, percent and URL parsing and the substitution of error-code macros.
 */
package com.cytevan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.cytevan.ads.event.AdsError;
import com.cytevan.ads.event.EventCode;
import com.cytevan.ads.event.EventType;
import com.cytevan.ads.model.IAd;
import com.cytevan.ads.vast.Linear;
import com.cytevan.ads.vast.Vast;
import com.cytevan.ads.vast.Wrapper;

import org.junit.Test;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

public class AdsDocumentsTest {

    private static final String BASE = "http://127.0.0.1/ads/";
    private final AdsValueParser values = new AdsValueParser();

    /**
     * The builder is chosen from the parsed DOM, and baseUrl is set before parseDocument, so a
     * reference such as "inline.xml" resolves to BASE + "inline.xml".
     */
    private AdsDocument parse(String xml) throws Exception {
        Document d = values.parseXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        AdsDocumentBuilder builder = new AdsBuilderFactory(values).createBuilder(d);
        builder.baseUrl = BASE + "doc.xml";
        return builder.parseDocument(d);
    }

    private static String res(String name) {
        InputStream in = AdsDocumentsTest.class.getResourceAsStream("/ads/" + name);
        // The "\\A" delimiter makes Scanner return the whole resource as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void wrapperAndItsInlineVastGiveOneAdWithMergedTracking() throws Exception {
        Vast wrapper = (Vast) parse(res("wrapper.xml"));
        Vast inline = (Vast) parse(res("inline.xml"));
        Wrapper w = (Wrapper) wrapper.getAds().get(0);
        assertEquals(BASE + "inline.xml", w.getUrl());
        // Attaches the parsed inline document to the wrapper, so parsing the wrapper yields the
        // inline ad with the wrapper's trackers listed ahead of the inline ones.
        w.handleVast(inline);
        VastAdParser parser = new VastAdParser(new AdsController(null), values);
        // A depth limit of 5 leaves room for the single wrapper level in this document.
        parser.setMaxWrapperDepth(5);

        Ad ad = parser.parse(wrapper).get(0);
        assertEquals(BASE + "ad.mp4", ad.getMediaUrl());
        assertEquals(IAd.AdType.VIDEO, ad.getAdType());
        assertEquals(15000L, (long) ad.getDuration());
        assertEquals(BASE + "landing", ad.getClickThroughUrl());
        assertEquals(Arrays.asList(BASE + "t/wrapper-impression", BASE + "t/impression"), ad.getImpressions());
        assertEquals(Arrays.asList(BASE + "t/wrapper-start", BASE + "t/start"),
                ad.getTrackingUrls(AdTrackingEventType.Start));

        // Takes the second media file of the first Linear creative; it declares a bitrate of 500
        // and no file size, which reads back as null.
        AdMediaFile mp4 = new AdMediaFile(((Linear) inline.getAds().get(0).getCreatives().get(0)).getMediaFiles().get(1));
        assertEquals(Arrays.asList("video/mp4", "streaming", "avc1", 500, null), Arrays.asList(mp4.getMimeType(),
                mp4.getDeliveryType(), mp4.getCodec(), mp4.getBitrate(), mp4.getFileSize()));
    }

    @Test
    public void malformedAndUnknownVersionDocumentsGiveTheirErrors() throws Exception {
        try {
            // An unclosed document must throw AdsParseException; reaching fail() means no
            // exception was thrown.
            parse("<VAST><Ad>");
            fail();
        } catch (AdsParseException e) {
        }
        // VAST 4.0 gives 102 and a non-numeric version gives 101; VMAP 2.0 gives 1001, an empty
        // VMAP 1.0 gives 1000, and an empty MAST is simply left unfinished.
        assertEquals(EventCode.VAST_ERROR_102, parse("<VAST version=\"4.0\"/>").getError().getCode());
        assertEquals(EventCode.VAST_ERROR_101, parse("<VAST version=\"x\"/>").getError().getCode());
        assertEquals(EventCode.VMAP_ERROR_1001, parse("<VMAP version=\"2.0\"/>").getError().getCode());
        assertEquals(EventCode.VMAP_ERROR_1000, parse("<VMAP version=\"1.0\"/>").getError().getCode());
        assertFalse(parse("<MAST version=\"2.0\"/>").isFinished());
    }

    @Test
    public void valuesParseAsTheDocumentsWriteThem() {
        // Results are in milliseconds: "00:00:15.5" gives 15500, two fields are read as minutes
        // and seconds (01:30 gives 90000), and 01:02:03 gives 3600000 + 120000 + 3000 = 3723000.
        assertEquals(15000, values.parseDuration("00:00:15"));
        assertEquals(15500, values.parseDuration("00:00:15.5"));
        assertEquals(90000, values.parseDuration("01:30"));
        assertEquals(3723000, values.parseDuration("01:02:03"));
        // The percent sign is required: "25%" gives 25, while "25" throws NumberFormatException.
        assertEquals(25, values.parsePercent("25%"));
        try {
            values.parsePercent("25");
            fail();
        } catch (NumberFormatException e) {
        }
        // A relative reference replaces the last path segment of the base, while an absolute URL
        // is kept as it is.
        assertEquals("http://a/b/d.xml", values.resolveUrl("http://a/b/c.xml", "d.xml"));
        assertEquals("https://x/y", values.resolveUrl("http://a/b/c.xml", "https://x/y"));
        AdsError error = new AdsError(EventType.TRACKING_VAST_ERROR, EventCode.VAST_ERROR_303);
        // Both [ERRORCODE] and [ERROR_CODE] are replaced by the code 303 when the URL is read
        // back.
        error.setUrl("http://e/?c=[ERRORCODE]&d=[ERROR_CODE]");
        assertEquals("http://e/?c=303&d=303", error.getUrl());
    }
}
