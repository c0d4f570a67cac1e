#!/usr/bin/env python3
"""Puts the Android libraries (AARs) on the class paths and builds the resources, for `mvn test`.

Maven resolves the AARs but uses none of them, so this script (run by Maven in generate-sources):
  1. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes);
  2. runs Debian's aapt once over src/main/res and every AAR's res, giving the app's R and resources.ap_;
  3. writes each library's R class from its R.txt with the ids aapt gave in the app's R.txt;
  4. writes Robolectric's test_config.properties.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, "target")
aars_main = os.path.join(target, "aars", "main")
aars_test = os.path.join(target, "aars", "test")
unpacked = os.path.join(target, "aars", "unpacked")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")
gen = os.path.join(target, "generated-sources", "r")
out = os.path.join(target, "aapt")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
framework = "/usr/share/android-framework-res/framework-res.apk"
app_package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)


def unpack_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                z.extract(name, dest)


def unpack_aar(aar, dest_classes):
    name = os.path.basename(aar)[:-4]
    folder = os.path.join(unpacked, name)
    if not os.path.isdir(folder):
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
    jars = [os.path.join(folder, "classes.jar")]
    libs = os.path.join(folder, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            unpack_jar(jar, dest_classes)
    return folder


def folder_digest(folder):
    h = hashlib.sha1()
    for root, dirs, files in sorted(os.walk(folder)):
        dirs.sort()
        for f in sorted(files):
            p = os.path.join(root, f)
            h.update(os.path.relpath(p, folder).encode())
            h.update(open(p, "rb").read())
    return h.hexdigest()


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { a, b }'."""
    symbols = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, wanted, app_symbols):
    types = {}
    for (rtype, name) in wanted:
        if (rtype, name) in app_symbols:
            types.setdefault(rtype, []).append((name,) + app_symbols[(rtype, name)])
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as r:
        r.write("/* Written by scripts/prepare-android.py from the library's R.txt. */\n")
        r.write("package %s;\n\npublic final class R {\n" % package)
        for rtype in sorted(types):
            r.write("    public static final class %s {\n" % rtype)
            for name, jtype, value in sorted(types[rtype]):
                r.write("        public static final %s %s = %s;\n" % (jtype, name, value))
            r.write("    }\n")
        r.write("}\n")


def main():
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    main_aars = sorted(f for f in os.listdir(aars_main) if f.endswith(".aar"))
    test_only = sorted(f for f in os.listdir(aars_test) if f.endswith(".aar") and f not in main_aars)

    libraries = [unpack_aar(os.path.join(aars_main, f), classes) for f in main_aars]
    for f in test_only:
        unpack_aar(os.path.join(aars_test, f), test_classes)

    # Each distinct res folder goes to aapt once (androidx.core 1.0.0 repeats support-compat 28's).
    res_dirs, seen = [os.path.join(base, "src", "main", "res")], set()
    assets = os.path.join(out, "assets")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(assets)
    for lib in libraries:
        res = os.path.join(lib, "res")
        if os.path.isdir(res) and os.listdir(res):
            digest = folder_digest(res)
            if digest not in seen:
                seen.add(digest)
                res_dirs.append(res)
        if os.path.isdir(os.path.join(lib, "assets")):
            shutil.copytree(os.path.join(lib, "assets"), assets, dirs_exist_ok=True)

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-A", assets, "-J", gen, "--output-text-symbols", out, "-F", os.path.join(out, "resources.ap_")]
    subprocess.run(cmd, check=True)

    app_symbols = read_symbols(os.path.join(out, "R.txt"))
    packages = {}
    for lib in libraries:
        r_txt = os.path.join(lib, "R.txt")
        lib_manifest = os.path.join(lib, "AndroidManifest.xml")
        if os.path.isfile(r_txt) and os.path.isfile(lib_manifest):
            package = re.search(r'package="([^"]+)"', open(lib_manifest).read()).group(1)
            if package != app_package:
                packages.setdefault(package, set()).update(read_symbols(r_txt).keys())
    for package, wanted in packages.items():
        write_r(package, wanted, app_symbols)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as c:
        c.write("android_merged_manifest=%s\n" % manifest)
        c.write("android_merged_assets=%s\n" % assets)
        c.write("android_resource_apk=%s\n" % os.path.join(out, "resources.ap_"))
        c.write("android_custom_package=%s\n" % app_package)


main()
