#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt (v1), as the Android plugin would.

Usage: aapt.py ROOT AARS_DIR TARGET
- copies each served AAR's res/ into TARGET/libres with the rewrites that aapt v1 needs,
- packages the app's res, assets and manifest with them into TARGET/resources.ap_ and the app's R,
- writes each library's own R class from its R.txt with the final ids,
- writes com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys

root, aars, target = (os.path.abspath(a) for a in sys.argv[1:4])
main = os.path.join(root, "src", "main")
gen = os.path.join(target, "generated-sources", "r")
libres = os.path.join(target, "libres")
framework = "/usr/share/android-framework-res/framework-res.apk"


def rewrite(text, in_layout):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    def styleable(m):
        return re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', "", a.group(0)), m.group(0))
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
    if in_layout:
        text = text.replace('"@id/', '"@+id/')
    return text


def too_new(qualifiers):
    m = re.search(r"-v(\d+)", qualifiers)
    return m is not None and int(m.group(1)) > 29


shutil.rmtree(libres, ignore_errors=True)
libraries = []
for name in sorted(os.listdir(aars)):
    aar = os.path.join(aars, name)
    manifest = os.path.join(aar, "AndroidManifest.xml")
    if not os.path.exists(manifest):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    symbols = os.path.join(aar, "R.txt")
    libraries.append((package, symbols if os.path.exists(symbols) else None))
    res = os.path.join(aar, "res")
    if not os.path.isdir(res):
        continue
    for folder in os.listdir(res):
        if too_new(folder):
            continue
        out = os.path.join(libres, name, folder)
        os.makedirs(out, exist_ok=True)
        for file in os.listdir(os.path.join(res, folder)):
            src = os.path.join(res, folder, file)
            if file.endswith(".xml"):
                text = open(src, encoding="utf-8").read()
                open(os.path.join(out, file), "w", encoding="utf-8").write(
                    rewrite(text, folder.startswith("layout")))
            else:
                shutil.copy(src, out)

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(main, "AndroidManifest.xml"), "-I", framework,
           "-S", os.path.join(main, "res")]
for name in sorted(os.listdir(libres)):
    command += ["-S", os.path.join(libres, name)]
if os.path.isdir(os.path.join(main, "assets")):
    command += ["-A", os.path.join(main, "assets")]
apk = os.path.join(target, "resources.ap_")
command += ["-J", gen, "-F", apk, "--output-text-symbols", target]
subprocess.run(command, check=True)

final = {}
for line in open(os.path.join(target, "R.txt"), encoding="utf-8"):
    kind, type_, name, value = line.rstrip("\n").split(" ", 3)
    final[(type_, name)] = (kind, value)

app_package = re.search(r'package="([^"]+)"',
                        open(os.path.join(main, "AndroidManifest.xml"), encoding="utf-8").read()).group(1)
for package, symbols in libraries:
    if symbols is None or package == app_package:
        continue
    types = {}
    for line in open(symbols, encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in final:
            kind, value = final[(parts[1], parts[2])]
            types.setdefault(parts[1], []).append((kind, parts[2], value))
    body = []
    for type_, entries in sorted(types.items()):
        fields = "".join(f"    public static final {k} {n} = {v};\n" for k, n, v in entries)
        body.append(f"  public static final class {type_} {{\n{fields}  }}\n")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w", encoding="utf-8").write(
        f"package {package};\n\npublic final class R {{\n{''.join(body)}}}\n")

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8").write(
    f"android_resource_apk={apk}\n"
    f"android_merged_manifest={os.path.join(main, 'AndroidManifest.xml')}\n"
    f"android_merged_assets={os.path.join(main, 'assets')}\n"
    f"android_custom_package={app_package}\n")
