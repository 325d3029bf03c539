// Android glue for plain Maven; gmavenplus runs it in 'initialize' (after Maven resolved all dependencies).
// 1. Every resolved AAR is unpacked to target/aar/<g>_<a>/ and the artifact is swapped for its classes.jar
//    (+ libs/*.jar), so kotlinc, javac and surefire see it. Non-AndroidX libraries still naming
//    android.support.* are first run through Jetifier (what AGP does with android.enableJetifier=true).
// 2. AAPT2-only syntax in library res is rewritten so Debian's aapt (v1) accepts it.
// 3. aapt links app res + library res -> target/resources.ap_ + app R.java; each library package with an
//    R.txt gets an R whose nested classes extend the app's (same ids, tiny sources).
// 4. kotlin-android-extensions (built for the embeddable compiler) is relocated for kotlin-maven-plugin.
// 5. com/android/tools/test_config.properties tells Robolectric where the binary resources are.
import java.util.zip.*
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor

def p = project, props = p.properties
File base = p.basedir, target = new File(p.build.directory)
String appPkg = props['android.package']
File manifest = new File(base, 'src/main/AndroidManifest.xml'), appRes = new File(base, 'src/main/res')
File appAssets = new File(base, 'src/main/assets'), genDir = new File(target, 'generated-sources/android-r')
File apk = new File(target, 'resources.ap_'), mergedAssets = new File(target, 'merged-assets')

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { ZipEntry e ->
            File f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry $e.name")
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> f.withOutputStream { it << ins } }
        }
    }
}
// aapt v1 rejects: <id name=".."/>; format= on an android: attr; a layout naming @id/x before x is declared.
def sanitizeRes = { File resDir ->
    resDir.eachDir { d ->
        d.eachFileMatch(~/.*\.xml/) { f ->
            String s = f.getText('UTF-8'), o = s
            if (d.name.startsWith('layout')) s = s.replace('="@id/', '="@+id/')
            if (d.name.startsWith('values')) {
                s = s.replaceAll(/<id\s+name="([^"]+)"\s*(\/>|>\s*<\/id>)/, '<item type="id" name="$1"/>')
                s = s.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"')
                s = s.replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/, '<attr name="$1"')
            }
            if (s != o) f.setText(s, 'UTF-8')
        }
    }
}
def jetifier = null
def jetify = { File from, File to ->   // createProcessor3(config, reversed, rewritingSupportLib, useFallback, allowAmbiguous, stripSignatures, dataBindingVersion)
    if (jetifier == null) jetifier = Processor.getField('Companion').get(null)   // Groovy would read Processor.Companion as the class
            .createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, (String) null)
    to.parentFile.mkdirs(); to.delete()
    jetifier.transform2([new FileMapping(from, to)] as Set, true, false)
    log.info("jetified ${from.name}")
    to
}
def namesSupportLib   // does this jar/aar (nested jars included) name android.support.* in a class or XML file?
namesSupportLib = { InputStream ins ->
    def zis = new ZipInputStream(ins)
    for (ZipEntry e = zis.nextEntry; e != null; e = zis.nextEntry) {
        if (e.name.endsWith('.jar')) { if (namesSupportLib(new FilterInputStream(zis) { void close() {} })) return true; continue }
        if (!(e.name.endsWith('.class') || e.name.endsWith('.xml'))) continue
        String t = new String(zis.readAllBytes(), 'ISO-8859-1')
        if (t.contains('android/support/') || t.contains('android.support.')) return true
    }
    false
}
def mayJetify = { a -> a.scope != 'test' && !(a.groupId ==~ /(androidx|com\.android\.support|org\.jetbrains|org\.robolectric)(\..*)?/) }

// ---- 0. sources: src/main/java minus the files on build-exclude.txt (not yet building), plus stubs/lib ----
File staged = new File(target, 'staged-src')
def excluded = new File(base, 'build-exclude.txt').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
staged.deleteDir()
File mainJava = new File(base, 'src/main/java')
mainJava.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
    String rel = base.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (rel in excluded) return
    File t = new File(staged, mainJava.toPath().relativize(f.toPath()).toString())
    t.parentFile.mkdirs(); t.bytes = f.bytes
}
p.compileSourceRoots.remove(mainJava.path)
p.addCompileSourceRoot(staged.path)
p.addCompileSourceRoot(new File(base, 'stubs/lib').path)
['stubs/backend', 'stubs/camera'].each { p.addTestCompileSourceRoot(new File(base, it).path) }   // stand-ins: tests and the start

// ---- 1. class path ----------------------------------------------------------------------------------
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true; jarHandler.extension = 'jar'; jarHandler.language = 'java'
def libsWithRes = [], assetDirs = [], extraJars = [], libPackages = [] as LinkedHashSet
p.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(target, "aar/${a.groupId}_${a.artifactId}"), stamp = new File(dir, '.from')
    String key = "${a.file.absolutePath}|${a.file.lastModified()}|glue-3"     // bump when this script changes
    if (!stamp.exists() || stamp.text != key) {
        dir.deleteDir()
        File src = a.file
        if (mayJetify(a) && src.withInputStream { namesSupportLib(it) }) src = jetify(src, new File(target, "jetified/${src.name}"))
        unzip(src, dir)
        if (new File(dir, 'res').isDirectory()) sanitizeRes(new File(dir, 'res'))
        stamp.text = key
    }
    File classes = new File(dir, 'classes.jar')
    if (!classes.exists()) new ZipOutputStream(classes.newOutputStream()).close()
    a.file = classes
    a.artifactHandler = jarHandler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { j ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}__${j.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        x.file = j
        extraJars << x
    }
    if (a.scope == 'test') return                      // e.g. androidx.test:monitor: classes only
    File res = new File(dir, 'res'), assets = new File(dir, 'assets'), rtxt = new File(dir, 'R.txt')
    if (res.isDirectory() && res.list().length > 0) libsWithRes << res
    if (assets.isDirectory()) assetDirs << assets
    if (rtxt.length() > 0) {
        def m = new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/
        if (m.find() && m.group(1) != appPkg) libPackages << m.group(1)
    }
}
p.artifacts.findAll { it.type == 'jar' && it.file?.name?.endsWith('.jar') && mayJetify(it) }.each { a ->
    File out = new File(target, "jetified/${a.file.name}"), stamp = new File(target, "jetified/${a.file.name}.checked")
    if (!stamp.exists() || stamp.text != a.file.absolutePath) {
        out.delete()
        if (a.file.withInputStream { namesSupportLib(it) }) jetify(a.file, out)
        stamp.parentFile.mkdirs(); stamp.text = a.file.absolutePath
    }
    if (out.exists()) a.file = out
}
if (extraJars) p.setResolvedArtifacts(new LinkedHashSet(p.artifacts + extraJars))

// ---- 2./3. resources ----------------------------------------------------------------------------------
mergedAssets.deleteDir(); mergedAssets.mkdirs()
(assetDirs.reverse() + (appAssets.isDirectory() ? [appAssets] : [])).each { File d ->   // app assets win
    d.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        File t = new File(mergedAssets, d.toPath().relativize(f.toPath()).toString())
        t.parentFile.mkdirs(); t.bytes = f.bytes
    }
}
genDir.deleteDir(); genDir.mkdirs()
String framework = props['android.framework.res']   // a framework-res.apk, or 'android-all': that jar (it holds
if (framework == 'android-all')                      // resources.arsc) declared as a dependency of this plugin
    framework = pluginArtifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }.file.path
def cmd = [props['android.aapt'] ?: 'aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', framework, '-J', genDir.path, '-F', apk.path,
           '--min-sdk-version', props['android.minSdk'], '--target-sdk-version', props['android.targetSdk']]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]          // first -S wins: app, then libraries
libsWithRes.each { cmd += ['-S', it.path] }
if (mergedAssets.list().length > 0) cmd += ['-A', mergedAssets.path]
log.info('aapt: ' + cmd.join(' '))
def proc = cmd.execute(null, base), aaptOut = new StringBuilder()
proc.waitForProcessOutput(aaptOut, aaptOut)
String aaptLog = aaptOut.readLines().findAll { !it.contains('libpng warning') }.join('\n')
if (proc.exitValue() != 0) throw new IllegalStateException("aapt failed (${proc.exitValue()}):\n" + aaptLog)
if (aaptLog.trim()) log.info(aaptLog)
File appR = new File(genDir, appPkg.replace('.', '/') + '/R.java')
String rSrc = appR.getText('UTF-8').replace('public static final class ', 'public static class ')
appR.setText(rSrc, 'UTF-8')
def types = (rSrc =~ /public static class (\w+)/).collect { it[1] }
libPackages.each { pkg ->
    File f = new File(genDir, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.setText("package ${pkg};\n\n/** Generated: same ids as ${appPkg}.R */\npublic final class R {\n" +
            types.collect { "    public static final class ${it} extends ${appPkg}.R.${it} {}" }.join('\n') + '\n}\n', 'UTF-8')
}
p.addCompileSourceRoot(genDir.path)
log.info("android: ${libsWithRes.size()} library res dirs, R for ${appPkg} + ${libPackages.size()} library packages")

// ---- 4. kotlin-android-extensions for kotlin-maven-plugin's (unshaded) kotlin-compiler ----------------
def kae = pluginArtifacts.find { it.artifactId == 'kotlin-android-extensions' }
File kaeOut = new File(props['kotlin.android.extensions.jar'])
if (!kaeOut.exists() || kaeOut.lastModified() < kae.file.lastModified()) {
    kaeOut.parentFile.mkdirs()
    def remapper = new Remapper() {
        @Override String map(String n) { n.startsWith('org/jetbrains/kotlin/com/intellij/') ? n.substring(21) : n }
    }
    new ZipFile(kae.file).withCloseable { zf ->
        new ZipOutputStream(kaeOut.newOutputStream()).withCloseable { zos ->
            zf.entries().findAll { !it.directory }.each { ZipEntry e ->
                byte[] bytes = zf.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                zos.putNextEntry(new ZipEntry(e.name)); zos.write(bytes); zos.closeEntry()
            }
        }
    }
}

// ---- 5. Robolectric ---------------------------------------------------------------------------------
File cfg = new File(p.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.setText("android_custom_package=${appPkg}\nandroid_resource_apk=${apk.absolutePath}\n" +
        "android_merged_manifest=${manifest.absolutePath}\nandroid_merged_assets=${mergedAssets.absolutePath}\n", 'UTF-8')
