"""Rewrites the AARs' resources into the forms that aapt v1 reads (see prepare.sh)."""
import pathlib, re, sys

dirs = [pathlib.Path(d) for d in sys.argv[1:]]
seen = set()
for res in dirs:
    for f in sorted(res.glob('values*/*.xml')):
        text = f.read_text(encoding='utf-8')
        text = re.sub(r'<id name=', '<item type="id" name=', text)

        def styleable(m):
            def attr(a):
                name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
                if name.startswith('android:') or name in seen:
                    return re.sub(r'\s+format="[^"]*"', '', a.group(0))
                seen.add(name)
                return a.group(0)
            return re.sub(r'<attr\b[^>]*?format="[^"]*"[^>]*>', attr, m.group(0))
        text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
        f.write_text(text, encoding='utf-8')
    for f in res.glob('layout*/*.xml'):
        f.write_text(f.read_text(encoding='utf-8').replace('"@id/', '"@+id/'), encoding='utf-8')
