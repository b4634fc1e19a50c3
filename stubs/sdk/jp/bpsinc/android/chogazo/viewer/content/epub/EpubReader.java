// Stand-in for the chogazo viewer SDK: opens an EPUB zip and lists its pages from the OPF spine
// (META-INF/container.xml -> rootfile -> manifest/spine).
package jp.bpsinc.android.chogazo.viewer.content.epub;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

public class EpubReader {

    public EpubFile open(String path) throws IOException {
        ZipFile zip = new ZipFile(path);
        try {
            Document container = parse(zip, "META-INF/container.xml");
            String opfPath = ((Element) container.getElementsByTagName("rootfile").item(0))
                    .getAttribute("full-path");
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Document opf = parse(zip, opfPath);
            Map<String, String> hrefs = new HashMap<String, String>();
            NodeList items = opf.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                hrefs.put(item.getAttribute("id"), base + item.getAttribute("href"));
            }
            List<String> pages = new ArrayList<String>();
            NodeList refs = opf.getElementsByTagName("itemref");
            for (int i = 0; i < refs.getLength(); i++) {
                String href = hrefs.get(((Element) refs.item(i)).getAttribute("idref"));
                if (href != null) {
                    pages.add(href);
                }
            }
            return new EpubFile(pages);
        } finally {
            zip.close();
        }
    }

    protected Document parse(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("not in EPUB: " + name);
        }
        InputStream in = zip.getInputStream(entry);
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
