/*
 * Prints the name of each class that ClassFinder returns for the package in the first argument,
 * limited to the type named by the optional second argument, which defaults to java.lang.Object.
 */
import jp.co.telranex.tool.ClassFinder;

/**
 * ClassFinderの使用例: パッケージ以下でTYPEに代入可能なクラスを表示する。
 * java -cp "target/classes:target/lib/*" examples/FindClasses.java PACKAGE [TYPE]
 */
public class FindClasses {
    public static void main(String[] args) throws Exception {
        Class<?> type = Class.forName(args.length > 1 ? args[1] : "java.lang.Object");
        for (Class<?> cls : new ClassFinder<Object>().findClass(args[0], type)) {
            System.out.println(cls.getName());
        }
    }
}
