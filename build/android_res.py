#!/usr/bin/env python3
"""Prepares the Android side of the Maven build (run by exec-maven-plugin at generate-sources).

1. Unpacks each library AAR in target/aars: its classes.jar (and libs/*.jar; classes and Kotlin module
   files) into target/classes,
   its res/ into target/android/res/<aar>, edited so that Debian's aapt (v1) can read it.
2. Runs aapt once over the app's res and every library's res against framework-res.apk: it writes R
   for the app, each library package and each module package the code imports an R from, and the
   resource table (target/android/app.ap_) that Robolectric reads. The R sources are compiled here
   with javac into target/classes, so that kotlinc does not have to parse them.
3. Writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
AARS = os.path.join(TARGET, 'aars')
WORK = os.path.join(TARGET, 'android')
CLASSES = os.path.join(TARGET, 'classes')
GEN_R = os.path.join(WORK, 'r')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src', 'main', 'res')
APP_ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.pelneren.moss'
# Packages the first commit imports an R class from, besides the app's own.
MODULE_PACKAGES = [
    'com.pelneren.moss.common.util', 'com.pelneren.moss.account',
    'com.pelneren.moss.business.creator.impl', 'com.pelneren.moss.business.detail.impl',
    'com.pelneren.moss.business.feed.impl', 'com.pelneren.moss.business.home.impl',
    'com.pelneren.moss.business.setting.impl', 'com.pelneren.moss.business.share.impl',
    'com.pelneren.moss.business.user.impl', 'com.pelneren.moss.business.wallet.impl',
    'com.pelneren.moss.business.web.impl',
    'com.pelneren.moss.mmplayer',
    'app', 'app.feed', 'app.res', 'app.settings', 'res', 'resource', 'resources', 'search', 'videofeed',
]


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)

    def styleable(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr\b[^>]*\bname="([^"]+)"[^>]*/>', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    text = re.sub(r'<attr\b[^>]*\bname="android:[^"]+"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    return text


def copy_res(src, dst, macros):
    for folder in sorted(os.listdir(src)):
        v = re.search(r'-v(\d+)', folder)
        if v and int(v.group(1)) >= 30:
            continue
        for f in glob.glob(os.path.join(src, folder, '*')):
            out = os.path.join(dst, folder, os.path.basename(f))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copyfile(f, out)
                continue
            text = open(f, encoding='utf-8').read()
            for name, value in macros.items():
                text = text.replace('@macro/' + name, value)
            text = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', '', text)
            text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            if folder.startswith('values'):
                text = fix_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(out, 'w', encoding='utf-8').write(text)


def unpack_aars():
    lib_res, packages = [], []
    for aar in sorted(glob.glob(os.path.join(AARS, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(WORK, 'aar', name)
        stamp = os.path.join(dest, '.done')
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(dest, ignore_errors=True)
            os.makedirs(dest)
            with zipfile.ZipFile(aar) as z:
                z.extractall(os.path.join(dest, 'x'))
            jars = [os.path.join(dest, 'x', 'classes.jar')] + glob.glob(os.path.join(dest, 'x', 'libs', '*.jar'))
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for e in z.namelist():
                            # Kotlin finds top-level functions through the META-INF/*.kotlin_module files.
                            if (e.endswith('.class') and not e.startswith('META-INF/')) or e.endswith('.kotlin_module'):
                                z.extract(e, CLASSES)
                            # Kotlin finds a library's top-level functions (viewModels,
                            # viewModelScope ...) through its module file.
                            elif e.startswith('META-INF/') and e.endswith('.kotlin_module'):
                                z.extract(e, CLASSES)
            res = os.path.join(dest, 'x', 'res')
            if os.path.isdir(res) and os.listdir(res):
                macros = {}
                for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
                        macros[m.group(1)] = m.group(2).strip()
                copy_res(res, os.path.join(dest, 'res'), macros)
            open(stamp, 'w').close()
        res = os.path.join(dest, 'res')
        if os.path.isdir(res):
            lib_res.append(res)
        manifest = open(os.path.join(dest, 'x', 'AndroidManifest.xml'), encoding='utf-8').read()
        pkg = re.search(r'package="([^"]+)"', manifest)
        if pkg and pkg.group(1) not in packages:
            packages.append(pkg.group(1))
    return lib_res, packages


def main():
    if not os.path.exists(FRAMEWORK) or not shutil.which('aapt'):
        sys.exit('android_res.py: install Debian\'s aapt and android-framework-res first (see README)')
    os.makedirs(CLASSES, exist_ok=True)
    lib_res, packages = unpack_aars()
    write_test_config()
    inputs = [__file__, MANIFEST] + sorted(glob.glob(os.path.join(AARS, '*.aar')))
    for folder in (APP_RES, APP_ASSETS):
        for dp, _, fs in os.walk(folder):
            inputs += [os.path.join(dp, f) for f in sorted(fs)]
    signature = '\n'.join('%s %d %d' % (f, os.path.getmtime(f), os.path.getsize(f)) for f in inputs)
    stamp = os.path.join(WORK, 'r.signature')
    if os.path.exists(stamp) and open(stamp).read() == signature:
        return
    shutil.rmtree(GEN_R, ignore_errors=True)
    os.makedirs(GEN_R)
    extra = [p for p in packages + MODULE_PACKAGES if p != APP_PACKAGE]
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', MANIFEST, '-S', APP_RES]
    for r in lib_res:
        cmd += ['-S', r]
    if os.path.isdir(APP_ASSETS):
        cmd += ['-A', APP_ASSETS]
    cmd += ['-I', FRAMEWORK, '-J', GEN_R, '--extra-packages', ':'.join(extra),
            '-F', os.path.join(WORK, 'app.ap_')]
    subprocess.run(cmd, check=True)
    sources = [os.path.join(dp, f) for dp, _, fs in os.walk(GEN_R) for f in fs if f.endswith('.java')]
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', CLASSES] + sources, check=True)
    open(stamp, 'w').write(signature)


def write_test_config():
    cfg = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (os.path.join(WORK, 'app.ap_'), MANIFEST, APP_PACKAGE))


if __name__ == '__main__':
    main()
