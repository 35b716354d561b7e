// Build-time tool: rewrites AARs built on the old support library (android.support.*) to AndroidX
// with the jetifier processor, so that they sit beside the AndroidX libraries of the build.
// Usage: java -cp <jetifier-processor class path> tools/Jetify.java <in-dir> <out-dir>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        File[] inputs = new File(args[0]).listFiles();
        if (inputs == null) return;
        for (File in : inputs) {
            File out = new File(args[1], in.getName());
            if (out.exists() && out.lastModified() >= in.lastModified()) continue;
            Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                    .transform(Collections.singleton(new FileMapping(in, out)), true);
        }
    }
}
