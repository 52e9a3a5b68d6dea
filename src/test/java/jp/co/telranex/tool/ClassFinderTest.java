package jp.co.telranex.tool;

import static org.junit.Assert.*;

import java.util.List;

import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import jp.co.telranex.tool.photolist.Thumb;

import org.junit.Test;

public class ClassFinderTest {
    @Test
    public void testFolder() throws Exception {
        // test-classesとclassesの両方のフォルダから、サブパッケージも含めて検索
        List<Class<Object>> list = new ClassFinder<Object>().findClass(
                "jp.co.telranex.tool", Object.class);
        assertTrue(list.contains(ClassFinderTest.class));
        assertTrue(list.contains(ClassFinder.class));
        assertTrue(list.contains(Thumb.class));
    }

    @Test
    public void testJar() throws Exception {
        // 型はリストの要素型から決まる
        List<Class<Part>> list = new ClassFinder<Part>()
                .findClass("javax.mail.internet");
        assertTrue(list.contains(MimeMessage.class));
        assertTrue(list.contains(MimeBodyPart.class));
        assertFalse(list.contains(InternetAddress.class));
    }

    @Test
    public void testExcludes() throws Exception {
        List<Class<Object>> list = new ClassFinder<Object>().findClass(
                "jp.co.telranex.tool", new String[] {
                        "jp\\.co\\.telranex\\.tool\\..*\\..*", ".*Test" },
                Object.class);
        assertTrue(list.contains(ClassFinder.class));
        assertFalse(list.contains(ClassFinderTest.class));
        assertFalse(list.contains(Thumb.class));
    }
}
