#!/usr/bin/env python3
"""Writes res/values/ids.xml (every R.id that the code or a layout names) and res/values/public.xml
(every resource that res/ defines, pinned to its value in R.java).
Run from the project root after adding or removing a resource: python3 tools/r2public.py"""
import os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/galrano/zalrobex/android/R.java")

r = {}
kind = None
for line in open(R_JAVA):
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        r.setdefault(kind, {})[m.group(1)] = int(m.group(2))

def sources():
    for d, _, files in os.walk(os.path.join(ROOT, "src/main/java")):
        for f in files:
            if f.endswith(".java") and f != "R.java":
                yield open(os.path.join(d, f), encoding="utf-8", errors="replace").read()

defined = {}
for d in os.listdir(RES):
    kindname = d.split("-")[0]
    for f in os.listdir(os.path.join(RES, d)):
        path = os.path.join(RES, d, f)
        if kindname != "values":
            defined.setdefault(kindname, set()).add(f.split(".")[0])
            continue
        if f in ("public.xml", "ids.xml"):
            continue
        text = open(path, encoding="utf-8").read()
        for t, n in re.findall(r"<(string|color|style|dimen|array|string-array|integer-array|drawable)\s+name=\"([^\"]+)\"", text):
            t = {"string-array": "array", "integer-array": "array"}.get(t, t)
            defined.setdefault(t, set()).add(n)
        for t, n in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([^\"]+)\"", text):
            defined.setdefault(t, set()).add(n)

used_ids = set()
for text in sources():
    used_ids.update(re.findall(r"R\.id\.(\w+)", text))
layout_dir = os.path.join(RES, "layout")
if os.path.isdir(layout_dir):
    for f in os.listdir(layout_dir):
        used_ids.update(re.findall(r"@\+?id/(\w+)", open(os.path.join(layout_dir, f), encoding="utf-8").read()))
ids = sorted(i for i in used_ids if i in r.get("id", {}))
with open(os.path.join(RES, "values/ids.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in ids:
        out.write('    <item type="id" name="%s" />\n' % i)
    out.write("</resources>\n")
defined["id"] = set(ids)

with open(os.path.join(RES, "values/public.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t in sorted(defined):
        for n in sorted(defined[t]):
            field = n.replace(".", "_")
            if field not in r.get(t, {}):
                raise SystemExit("not in R.java: %s/%s" % (t, n))
            out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, n, r[t][field]))
    out.write("</resources>\n")
