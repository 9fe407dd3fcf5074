#!/usr/bin/env python3
"""Rewrites the unpacked AAR resources under target/aar so that Debian's aapt (v1, API 29
framework) accepts them: <id> tags, android:lStar, Material's <macro> values, API 31+ folders,
forward @id references, formats on android: attributes and a percent dimen."""
import glob, os, re, shutil, sys

root = sys.argv[1]
for lib in glob.glob(os.path.join(root, '*', 'res')):
    for d in glob.glob(os.path.join(lib, '*-v3[1-9]*')):
        shutil.rmtree(d)
    macros = {}
    for f in glob.glob(os.path.join(lib, 'values*', '*.xml')):
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()))
    for f in glob.glob(os.path.join(lib, '**', '*.xml'), recursive=True):
        s = old = open(f).read()
        # android:lStar is API 31: a local attr of the same field name keeps R.styleable's
        # ColorStateListItem_android_lStar, which androidx.core reads
        s = s.replace('<id ', '<item type="id" ').replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        while '@macro/' in s:
            s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
        s = re.sub(r'<attr format="[a-z|]+" name="android:', '<attr name="android:', s)
        s = re.sub(r'<dimen name="(\w+)">(\d+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', s)
        s = s.replace('@dimen/m3_fab_corner_size', '@fraction/m3_fab_corner_size')
        if '/layout' in f:
            s = s.replace('"@id/', '"@+id/')
        if s != old:
            open(f, 'w').write(s)
