#!/usr/bin/env python3
"""Prepares the Android parts Maven can't: unpacks the AARs listed in ARGV[1]
(dependency:build-classpath output) into target/, puts their classes on the class
path (target/classes), makes their res readable by aapt v1, runs aapt for R.java
and resources.ap_, writes library R classes and Robolectric's test config."""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.getcwd()
T = os.path.join(BASE, 'target')
APP_PKG = 'in.imagesgroup.mrf'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
SKIP_CLASS = re.compile(r'(^|/)(R|R\$[^/]*|BuildConfig)\.class$|^META-INF/')


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(T, 'aars', name)
    if not os.path.isdir(out):
        zipfile.ZipFile(aar).extractall(out + '.tmp')
        os.rename(out + '.tmp', out)
    for jar in [os.path.join(out, 'classes.jar')] + sorted(glob.glob(os.path.join(out, 'libs', '*.jar'))):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for e in z.namelist():
                    if not e.endswith('/') and not SKIP_CLASS.search(e):
                        z.extract(e, os.path.join(T, 'classes'))
    return out


def values_fix(text, macros, lstar):
    text = re.sub(r'<macro\b[^>]*>.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                  r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    text = re.sub(r'<item\s+name="android:lStar"\s*>[^<]*</item>', '', text)
    text = re.sub(r'<item\s+name="([^"]+)"\s+type="id"', r'<item type="id" name="\1"', text)

    def styleable(m):
        body = m.group(0)
        if 'android:lStar' in body:
            lstar.append(1)
            body = re.sub(r'<attr\b[^>]*name="android:lStar"[^>]*/>', '<attr name="android_lStar"/>', body)
        return re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), body)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)


def fix_res(aar_dir, macros, lstar):
    src, dst = os.path.join(aar_dir, 'res'), os.path.join(aar_dir, 'res1')
    if not os.path.isdir(src):
        return None
    shutil.rmtree(dst, ignore_errors=True)
    new_ids, declared = set(), set()
    for d in sorted(os.listdir(src)):
        v = re.search(r'-v(\d+)(-|$)', d)
        if v and int(v.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, d))
        for f in os.listdir(os.path.join(src, d)):
            p = os.path.join(src, d, f)
            if not f.endswith('.xml'):
                shutil.copy(p, os.path.join(dst, d, f))
                continue
            text = open(p, encoding='utf-8').read()
            if d.startswith('values'):
                text = values_fix(text, macros, lstar)
                declared.update(re.findall(r'<item\s+type="id"\s+name="([^"]+)"', text))
            else:
                text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
                new_ids.update(re.findall(r'"@\+id/([\w.]+)"', text))
            open(os.path.join(dst, d, f), 'w', encoding='utf-8').write(text)
    ids = sorted(new_ids - declared)
    if ids:
        os.makedirs(os.path.join(dst, 'values'), exist_ok=True)
        with open(os.path.join(dst, 'values', 'zz_forward_ids.xml'), 'w') as f:
            f.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in ids))
    return dst if os.path.isdir(dst) else None


def main():
    aars = [p for p in open(sys.argv[1]).read().strip().split(os.pathsep) if p.endswith('.aar')]
    os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
    dirs = [(a, unpack(a)) for a in aars]
    macros = {}
    for _, d in dirs:
        for p in glob.glob(os.path.join(d, 'res', 'values*', '*.xml')):
            macros.update(re.findall(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', open(p, encoding='utf-8').read()))
    lstar, res_dirs, pkgs = [], [], set()
    for a, d in dirs:
        m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read())
        if m:
            pkgs.add(m.group(1))
        if '/com/android/support/' not in a.replace(os.sep, '/'):  # old support libs: classes only
            r = fix_res(d, macros, lstar)
            if r:
                res_dirs.append(r)
    extra = os.path.join(T, 'aapt-extra')
    os.makedirs(os.path.join(extra, 'values'), exist_ok=True)
    with open(os.path.join(extra, 'values', 'attrs.xml'), 'w') as f:
        f.write('<resources>%s</resources>\n' % ('<attr name="android_lStar" format="float"/>' if lstar else ''))
    gen = os.path.join(T, 'generated-sources', 'aapt')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(BASE, 'src/main/AndroidManifest.xml')]
    for r in [os.path.join(BASE, 'src/main/res')] + res_dirs + [extra]:
        if os.path.isdir(r):
            cmd += ['-S', r]
    if os.path.isdir(os.path.join(BASE, 'src/main/assets')):
        cmd += ['-A', os.path.join(BASE, 'src/main/assets')]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(T, 'resources.ap_')]
    with open(os.path.join(T, 'aapt-res-dirs.txt'), 'w') as f:
        f.write('\n'.join(res_dirs + [extra]) + '\n')
    if subprocess.call(cmd) != 0:
        sys.exit('aapt failed')
    r_java = os.path.join(gen, *APP_PKG.split('.'), 'R.java')
    text = open(r_java).read().replace('public static final class', 'public static class')
    open(r_java, 'w').write(text)
    kinds = re.findall(r'public static class (\w+)', text)
    for pkg in sorted(pkgs - {APP_PKG}):
        d = os.path.join(gen, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, 'R.java'), 'w') as f:
            f.write('package %s;\npublic final class R {\n%s}\n' % (pkg, ''.join(
                '  public static final class %s extends %s.R.%s {}\n' % (k, APP_PKG, k) for k in kinds)))
    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (
            os.path.join(BASE, 'src/main/AndroidManifest.xml'), os.path.join(T, 'resources.ap_'), APP_PKG))


main()
