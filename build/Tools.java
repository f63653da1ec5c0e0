// Build helper run by build/android.sh with target/tools on the class path:
//   jetify <in.aar> <out.aar>   rewrites an AAR that still uses the old support library to androidx
//   relocate <in.jar> <out.jar> moves org.jetbrains.kotlin.com.intellij.** back to com.intellij.** (the
//                               Android Extensions plugin jar is built for the embeddable compiler)
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class Tools {
    public static void main(String[] args) throws Exception {
        File in = new File(args[1]), out = new File(args[2]);
        if (args[0].equals("jetify")) {
            Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null,
                    com.android.tools.build.jetifier.processor.TimestampsPolicy.Companion.getKEEP_PREVIOUS());
            processor.transform2(Set.of(new FileMapping(in, out)), true, false);
            return;
        }
        String from = "org/jetbrains/kotlin/com/intellij/";
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                return name.startsWith(from) ? "com/intellij/" + name.substring(from.length()) : name;
            }
        };
        try (JarFile jar = new JarFile(in); JarOutputStream jos = new JarOutputStream(new FileOutputStream(out))) {
            for (JarEntry e : java.util.Collections.list(jar.entries())) {
                byte[] bytes = jar.getInputStream(e).readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassWriter cw = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0);
                    bytes = cw.toByteArray();
                }
                jos.putNextEntry(new JarEntry(e.getName()));
                jos.write(bytes);
                jos.closeEntry();
            }
        }
    }
}
