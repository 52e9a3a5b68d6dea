/*
 * Tests ClassFinder against the test and main class folders, a library jar, and a jar and a folder
 * compiled during the test. Most tests check membership of the returned list; the sibling package
 * test expects exactly one class.
 */
package jp.co.telranex.tool;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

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
        // InternetAddress is in the package but is not a Part, so it must be left out.
        assertFalse(list.contains(InternetAddress.class));
    }

    @Test
    public void testJarSiblingPackage() throws Exception {
        // a.b と名前の始まりが同じ a.bc は含めない (jar もフォルダも、パスに空白があっても)
        File dir = Files.createTempDirectory("finder dir").toFile();
        File one = new File(dir, "One.java"), other = new File(dir, "Other.java"), jar = new File(dir, "t.jar");
        Files.write(one.toPath(), "package a.b; public class One {}".getBytes());
        Files.write(other.toPath(), "package a.bc; public class Other {}".getBytes());
        // The system compiler writes One and Other under dir in a/b and a/bc; run returns 0 on
        // success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), one.getPath(), other.getPath()));
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        // Directory entries come before the class entries, and only the .class names carry bytes,
        // read from the compiled files.
        for (String name : new String[] { "a/", "a/b/", "a/b/One.class", "a/bc/", "a/bc/Other.class" }) {
            out.putNextEntry(new JarEntry(name));
            if (name.endsWith(".class")) {
                out.write(Files.readAllBytes(new File(dir, name).toPath()));
            }
        }
        out.close();
        // A null parent keeps the loader from seeing the application class path, so only the jar's
        // classes can be found.
        ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null);
        List<Class<Object>> list = new ClassFinder<Object>(loader).findClass("a.b", Object.class);
        assertEquals(1, list.size());
        assertEquals("a.b.One", list.get(0).getName());
        // The same check against the compiled folder, where a/bc sits beside a/b on disk.
        loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, null);
        assertEquals("[class a.b.One]", new ClassFinder<Object>(loader).findClass("a.b", Object.class).toString());
    }

    @Test
    public void testExcludes() throws Exception {
        // The patterns drop classes in subpackages of the searched package and names ending in
        // Test.
        List<Class<Object>> list = new ClassFinder<Object>().findClass(
                "jp.co.telranex.tool", new String[] {
                        "jp\\.co\\.telranex\\.tool\\..*\\..*", ".*Test" },
                Object.class);
        assertTrue(list.contains(ClassFinder.class));
        assertFalse(list.contains(ClassFinderTest.class));
        assertFalse(list.contains(Thumb.class));
    }
}
