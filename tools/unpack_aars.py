#!/usr/bin/env python3
"""Unpacks each AAR in FILES into AARS/<name>/ and its classes.jar and libs/*.jar into CLASSES.

Usage: unpack_aars.py FILES AARS CLASSES
"""
import io, os, shutil, sys, zipfile

files, aars, classes = sys.argv[1:4]
shutil.rmtree(aars, ignore_errors=True)
for file in sorted(os.listdir(files)):
    if not file.endswith(".aar"):
        continue
    out = os.path.join(aars, file[:-4])
    with zipfile.ZipFile(os.path.join(files, file)) as aar:
        aar.extractall(out)
        for name in aar.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(aar.read(name))) as jar:
                    for entry in jar.namelist():
                        if not entry.startswith("META-INF/") and entry != "module-info.class":
                            jar.extract(entry, classes)
