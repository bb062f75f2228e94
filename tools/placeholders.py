#!/usr/bin/env python3
"""Writes placeholder art: src/main/res/drawable/X.png for every drawable X that the Java code
(R.drawable.X, and the exercise kinds looked up by name: "<kind>" and "<kind>_b") or a resource /
the manifest (@drawable/X) names, that R.java knows and that has no file of its own in
res/drawable*. Each is a plain shape in a colour of its own; a pressed/hover variant (X_h,
X_hover, X_pressed against X, X_norm, X_normal) is a darker shade of its pair; a button face
(name with button/btn, or used by a Button/ImageButton in a layout) carries a short word.
Placeholders carry a PNG text mark, so a rerun rewrites or removes only its own files.
Needs Pillow (Debian: apt-get install -y python3-pil). Run from anywhere:
python3 tools/placeholders.py, then python3 tools/r2public.py"""
import colorsys, hashlib, os, re, sys

try:
    from PIL import Image, ImageDraw, ImageFont, PngImagePlugin
except ImportError:
    if os.path.exists("/usr/bin/python3") and sys.executable != "/usr/bin/python3":
        os.execv("/usr/bin/python3", ["/usr/bin/python3"] + sys.argv)
    raise

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, "src/main/java")
RES = os.path.join(ROOT, "src/main/res")
OUT = os.path.join(RES, "drawable")
MARK = "placeholder"
VARIANTS = ("_hover", "_pressed", "_normal", "_norm", "_h")
FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"

def read(path):
    return open(path, encoding="utf-8", errors="replace").read()

r_java = read(os.path.join(JAVA, "com/galrano/zalrobex/android/R.java"))
known = set(re.findall(r"int (\w+) =", re.search(r"class drawable \{(.*?)\}", r_java, re.S).group(1)))

wanted, buttons = set(), set()
for d, _, files in os.walk(JAVA):
    for f in files:
        if f.endswith(".java") and f != "R.java":
            text = read(os.path.join(d, f))
            wanted.update(re.findall(r"R\.drawable\.(\w+)", text))
            # exercise kinds, looked up through R.drawable.class / getIdentifier as "<kind>" and "<kind>_b"
            for arr in re.findall(r"arrExcordr\w*\s*=\s*\{([^}]*)\}", text):
                for kind in re.findall(r"\"(\w+)\"", arr):
                    wanted.update((kind, kind + "_b"))
xml_files = [os.path.join(ROOT, "src/main/AndroidManifest.xml")]
for d, _, files in os.walk(RES):
    xml_files += [os.path.join(d, f) for f in files if f.endswith(".xml")]
for path in xml_files:
    if not os.path.exists(path):
        continue
    text = read(path)
    wanted.update(re.findall(r"@drawable/(\w+)", text))
    for elem in re.findall(r"<[\w.]*Button\b[^>]*>", text, re.S):
        buttons.update(re.findall(r"@drawable/(\w+)", elem))
wanted &= known

def own_files():
    """name -> list of files in res/drawable* that are not our placeholders."""
    others, ours = {}, set()
    for d in os.listdir(RES):
        if not d.startswith("drawable"):
            continue
        for f in os.listdir(os.path.join(RES, d)):
            path, name = os.path.join(RES, d, f), f.split(".")[0]
            if d == "drawable" and f.endswith(".png") and is_ours(path):
                ours.add(name)
            else:
                others.setdefault(name, []).append(path)
    return others, ours

def is_ours(path):
    try:
        return Image.open(path).info.get("Comment") == MARK
    except Exception:
        return False

def base_of(name):
    for v in VARIANTS:
        if name.endswith(v) and len(name) > len(v):
            return name[: -len(v)], v in ("_hover", "_pressed", "_h")
    return name, False

HUES = {"red": 0, "orange": 30, "yellow": 55, "green": 120, "blue": 215, "pink": 330}

def pair(name):
    base = base_of(name)[0]
    return base[:-2] if base.endswith("_b") else base

def colour(name):
    base, pressed = pair(name), base_of(name)[1]
    hue, light = (BASES.index(base) * 0.618034) % 1.0, 0.55
    for w, deg in HUES.items():
        if w in base.split("_"):
            hue = deg / 360.0
    if re.search(r"grey|gray|dark|black|white", base):
        r = {"white": 235, "grey": 150, "gray": 150}.get(re.search(r"grey|gray|dark|black|white", base).group(0), 60)
        r = r - 50 if pressed else r
        return (r, r, r, 255)
    if re.search(r"row|_bg", base):
        light = 0.22  # row backgrounds stay dark under the theme's light text
    if pressed:
        light = 0.30 if light > 0.3 else 0.12
    r, g, b = colorsys.hls_to_rgb(hue, light, 0.75)
    return (int(r * 255), int(g * 255), int(b * 255), 255)

def word(name):
    parts = [p for p in base_of(name)[0].split("_") if p not in ("button", "btn", "bg", "b")]
    return " ".join(parts) or name

def draw(name, path):
    fill = colour(name)
    is_button = name in buttons or "button" in name or "btn" in name
    big = name.endswith("_b") and base_of(name)[0] == name
    if is_button:
        size = (96, 48)
    elif re.search(r"strip|line|header|footer|row", name):
        size = (96, 24)
    else:
        size = (96, 96) if big else (48, 48)
    img = Image.new("RGBA", size, (0, 0, 0, 0))
    g = ImageDraw.Draw(img)
    w, h = size
    if is_button:
        g.rounded_rectangle((0, 0, w - 1, h - 1), radius=10, fill=fill)
        text = word(name)
        ink = (0, 0, 0, 255) if sum(fill[:3]) > 3 * 140 else (255, 255, 255, 255)
        for fs in (16, 14, 12, 10, 9):
            font = ImageFont.truetype(FONT, fs) if os.path.exists(FONT) else ImageFont.load_default()
            box = g.textbbox((0, 0), text, font=font)
            if box[2] - box[0] <= w - 8:
                break
        g.text(((w - (box[2] - box[0])) / 2 - box[0], (h - (box[3] - box[1])) / 2 - box[1]), text, font=font, fill=ink)
    elif h < w:
        g.rectangle((0, 0, w - 1, h - 1), fill=fill)
    elif int(hashlib.md5(pair(name).encode()).hexdigest()[6], 16) % 2:
        g.ellipse((2, 2, w - 3, h - 3), fill=fill)
    else:
        g.rounded_rectangle((2, 2, w - 3, h - 3), radius=w // 6, fill=fill)
    info = PngImagePlugin.PngInfo()
    info.add_text("Comment", MARK)
    img.save(path, pnginfo=info)

BASES = sorted({pair(n) for n in wanted})  # golden-ratio steps over these keep hues apart
os.makedirs(OUT, exist_ok=True)
others, ours = own_files()
written = removed = 0
for name in sorted(ours):
    if name not in wanted or name in others:
        os.remove(os.path.join(OUT, name + ".png"))
        removed += 1
for name in sorted(wanted):
    if name not in others:
        draw(name, os.path.join(OUT, name + ".png"))
        written += 1
print("placeholders: %d written, %d removed, %d drawables have files of their own" % (written, removed, len(wanted & set(others))))
