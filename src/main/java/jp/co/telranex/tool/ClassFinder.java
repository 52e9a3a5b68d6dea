package jp.co.telranex.tool;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

/**
 * 指定パッケージ以下のクラスを検索するためのユーティリティクラスです。
 * 
 * @param <X>
 *            クラス型
 */
public class ClassFinder<X> {
    /**
     * One logger shared by every instance of this class.
     */
    static final CmnLogger logger = CmnLogFactory.getLogger();

    ClassLoader classLoader;

    /**
     * コンストラクタです。
     */
    public ClassFinder() {
        // Uses the context class loader of the thread that builds the finder. It may differ from
        // the loader of this class, for example inside a container.
        classLoader = Thread.currentThread().getContextClassLoader();
    }

    /**
     * コンストラクタです。
     * 
     * @param loader
     *            クラスローダー
     */
    public ClassFinder(ClassLoader loader) {
        classLoader = loader;
    }

    /**
     * rootPackageName パッケージ以下のサブパッケージを含めたすべてのクラスを検索します。
     * 
     * @param rootPackageName
     *            パッケージ名
     * @param x
     *            リストの要素型と一致するクラスだけが検索対象となります。(リストの要素型は実行時に決定されます。)
     * 
     * @return 対象となったクラスのリスト
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public List<Class<X>> findClass(String rootPackageName, X... x)
            throws Exception {
        // Called with no trailing arguments, the compiler still passes an empty X[] array. Its
        // component type is what the next overload filters on.
        return findClass(rootPackageName, new String[0], x);
    }

    /**
     * rootPackageName パッケージ以下のサブパッケージを含めたすべてのクラスを検索します。
     * 但し、excludesにマッチするクラスは除外されます。
     * 
     * @param rootPackageName
     *            パッケージ名
     * @param excludes
     *            マッチするクラスを除外するパターン
     * @param x
     *            リストの要素型と一致するクラスだけが検索対象となります。(リストの要素型は実行時に決定されます。)
     * 
     * @return 対象となったクラスのリスト
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public List<Class<X>> findClass(String rootPackageName, String[] excludes,
            X... x) throws Exception {

        // The varargs array is built from the X known at the call site. For a
        // ClassFinder<Runnable> it is a Runnable[], so clazz is Runnable.class. If X is itself a
        // type variable at the call site, the array is Object[] and nothing is filtered out.
        Class<X> clazz = (Class<X>) x.getClass().getComponentType();
        return findClass(rootPackageName, excludes, clazz);
    }

    /**
     * rootPackageName パッケージ以下のサブパッケージを含めたすべてのクラスを検索します。
     * 但し、excludesにマッチするクラスは除外されます。
     * 
     * @param rootPackageName
     *            パッケージ名
     * @param excludes
     *            マッチするクラスを除外するパターン
     * @param x
     *            リストの要素型と一致するクラスだけが検索対象となります。(リストの要素型は実行時に決定されます。)
     * 
     * @return 対象となったクラスのリスト
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public List<Class<X>> findClass(String rootPackageName,
            List<Pattern> excludes, X... x) throws Exception {

        Class<X> clazz = (Class<X>) x.getClass().getComponentType();

        return findClass(rootPackageName, excludes, clazz);
    }

    /**
     * rootPackageName パッケージ以下のサブパッケージを含めたすべてのクラスを検索します。
     * 
     * @param <T>
     *            クラス型
     * @param rootPackageName
     *            パッケージ名
     * @param clazz
     *            検索対象クラス
     * 
     * @return 対象となったクラスのリスト
     * @throws Exception
     */
    public <T> List<Class<T>> findClass(String rootPackageName, Class<T> clazz)
            throws Exception {
        return findClass(rootPackageName, new String[0], clazz);
    }

    /**
     * rootPackageName パッケージ以下のサブパッケージを含めたすべてのクラスを検索します。
     * 但し、excludesにマッチするクラスは除外されます。
     * 
     * @param <T>
     *            クラス型
     * @param rootPackageName
     *            パッケージ名
     * @param excludes
     *            マッチするクラスを除外するパターン
     * @param clazz
     *            検索対象クラス
     * 
     * @return 対象となったクラスのリスト
     * @throws Exception
     */
    public <T> List<Class<T>> findClass(String rootPackageName,
            String[] excludes, Class<T> clazz) throws Exception {

        List<Pattern> list = new ArrayList<Pattern>();
        // Every pattern is compiled before the search starts, so an invalid regex throws before
        // any class is loaded. A null array throws NullPointerException.
        for (String exclude : excludes) {
            list.add(Pattern.compile(exclude));
        }

        return findClass(rootPackageName, list, clazz);
    }

    /**
     * rootPackageName パッケージ以下のサブパッケージを含めたすべてのクラスを検索します。
     * 但し、excludesにマッチするクラスは除外されます。
     * 
     * @param <T>
     *            クラス型
     * @param rootPackageName
     *            パッケージ名
     * @param excludes
     *            マッチするクラスを除外するパターン
     * @param clazz
     *            検索対象クラス
     * 
     * @return 対象となったクラスのリスト
     * @throws Exception
     */
    public <T> List<Class<T>> findClass(String rootPackageName,
            List<Pattern> excludes, Class<T> clazz) throws Exception {

        logger.trace(this, "targetClass=" + clazz);

        List<Class<T>> list = new ArrayList<Class<T>>();
        String resource = packageToResource(rootPackageName);

        // Returns one URL for each classpath root that contains the package. Results from all
        // roots are concatenated, so a class present in two roots is listed twice.
        Enumeration<URL> urls = classLoader.getResources(resource);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            logger.trace(this, "url=" + url);

            // file または jar を対象にする
            String protocol = url.getProtocol();
            if ("file".equals(protocol)) {
                list.addAll(listClass(rootPackageName,
                        new File(url.toURI()), excludes, clazz));
            } else if ("jar".equals(protocol)) {
                list.addAll(listClass(rootPackageName, url,
                        excludes, clazz));
            } else {
                // Any protocol other than file or jar aborts the whole search, and classes already
                // found are discarded.
                throw new IllegalArgumentException("Unsupported Protocol["
                        + protocol + "]");
            }
        }
        return list;
    }

    /**
     * dirが持っているクラスのリストを返します。
     * 
     * @param <T>
     *            クラス型
     * @param packageName
     *            パッケージ名
     * @param dir
     *            リスト表示対象のディレクトリ
     * @param excludes
     *            マッチするクラスを除外するパターン
     * @param clazz
     *            検索対象クラス
     * 
     * @return 対象となったクラスのリスト
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public <T> List<Class<T>> listClass(String packageName, File dir,
            List<Pattern> excludes, Class<T> clazz) throws Exception {

        List<Class<T>> classes = new ArrayList<Class<T>>();
        // Nested classes such as Outer$Inner are files ending in .class too, so they are loaded as
        // well.
        for (String path : dir.list()) {
            File entry = new File(dir, path);
            // 子要素が .class の場合は、クラスとして取得
            if (entry.isFile() && isClassFile(entry.getName())) {
                String className = packageName + "."
                        + fileToClass(entry.getName());
                // Excludes are tested before loadClass, so an excluded class is never loaded. The
                // pattern must match the whole qualified name, e.g. "a\\.b\\..*Test" excludes
                // a.b.FooTest.
                if (matches(excludes, className)) {
                    continue;
                }
                // A class that fails to load throws and ends the whole search.
                Class<?> cls = classLoader.loadClass(className);
                // 検索対象クラスに代入可能なクラスを対象とする
                if (clazz.isAssignableFrom(cls)) {
                    classes.add((Class<T>) cls);
                }
            } else if (entry.isDirectory()) {
                // サブパッケージが見つかったら再帰的に探索
                classes.addAll(listClass(packageName + "." + entry.getName(),
                        entry, excludes, clazz));
            }
        }
        return classes;
    }

    /**
     * jarFileUrlが持っているクラスのリストを返します。
     * 
     * @param <T>
     *            クラス型
     * @param rootPackageName
     *            パッケージ名
     * @param jarFileUrl
     *            リスト表示対象のjar
     * @param excludes
     *            マッチするクラスを除外するパターン
     * @param clazz
     *            検索対象クラス
     * 
     * @return 対象となったクラスのリスト
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public <T> List<Class<T>> listClass(String rootPackageName, URL jarFileUrl,
            List<Pattern> excludes, Class<T> clazz) throws Exception {

        List<Class<T>> classes = new ArrayList<Class<T>>();

        // This cast relies on the caller passing only jar: URLs.
        JarURLConnection jarUrlConnection = (JarURLConnection) jarFileUrl
                .openConnection();

        JarFile jarFile = null;
        try {
            jarFile = jarUrlConnection.getJarFile();
            // Walks every entry in the jar. Subpackages are included because the test is a prefix
            // match on the path.
            Enumeration<JarEntry> en = jarFile.entries();
            String resource = packageToResource(rootPackageName);
            while (en.hasMoreElements()) {
                JarEntry entry = en.nextElement();
                // パッケージと合致する場合のみ対象
                if (entry.getName().startsWith(resource + "/")
                        && isClassFile(entry.getName())) {
                    // Jar entry names are full paths, so this yields a qualified name, e.g.
                    // "a/b/C.class" becomes "a.b.C".
                    String className = resourceToClass(entry.getName());
                    if (matches(excludes, className)) {
                        continue;
                    }
                    Class<?> cls = classLoader.loadClass(className);
                    // 検索対象クラスに代入可能なクラスを対象とする
                    if (clazz.isAssignableFrom(cls)) {
                        classes.add((Class<T>) cls);
                    }
                }
            }
        } finally {
            if (jarFile != null) {
                jarFile.close();
            }
        }
        return classes;
    }

    /**
     * 第一引数のリストに含まれる正規表現に第二引数が合致するか判定します。
     * 
     * @param list
     *            正規表現のリスト
     * @param name
     *            判定対象文字列
     * 
     * @return リストに含まれる正規表現のいずれかに合致していればtrue
     */
    boolean matches(List<Pattern> list, String name) {
        for (Pattern pattern : list) {
            // matches() requires the whole name to match. An empty list excludes nothing.
            if (pattern.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * クラスファイル名からクラス名へ変換します。
     * 
     * @param name
     *            クラスファイル名
     * 
     * @return クラス名
     */
    String fileToClass(String name) {
        // The caller must have checked isClassFile first, e.g. "Foo.class" becomes "Foo".
        return name.substring(0, name.length() - ".class".length());
    }

    /**
     * リソース名からクラス名へ変換します。
     * 
     * @param resourceName
     *            リソース名
     * 
     * @return クラス名
     */
    String resourceToClass(String resourceName) {
        return fileToClass(resourceName).replace('/', '.');
    }

    /**
     * ファイル名がクラスファイルか調べます。
     * 
     * @param fileName
     *            ファイル名
     * 
     * @return クラスファイルならtrue
     */
    boolean isClassFile(String fileName) {
        return fileName.endsWith(".class");
    }

    /**
     * パッケージ名からリソース名へ変換します。
     * 
     * @param packageName
     *            パッケージ名
     * 
     * @return リソース名
     */
    String packageToResource(String packageName) {
        // "a.b.c" becomes "a/b/c", the form used by getResources and jar entry names.
        return packageName.replace('.', '/');
    }
}
