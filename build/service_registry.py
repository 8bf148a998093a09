#!/usr/bin/env python3
"""Writes service/ServiceRegistry.kt (run by Maven at generate-sources).

Lists every class in the build that carries @ServiceBinding or @ServiceBinding2, so that
service.ServiceLocator finds each binding at run time without a class-path scan. The list is made
from the sources each build, so it is always complete.
"""
import os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SOURCES = [os.path.join(ROOT, 'src', 'main', 'java'), os.path.join(ROOT, 'stubs')]
OUT = os.path.join(ROOT, 'target', 'generated-sources', 'services', 'service', 'ServiceRegistry.kt')
ANNOTATED = re.compile(r'@ServiceBinding2?\s*\((?:[^()]|\([^()]*\))*\)\s*'
                       r'(?:@\w+(?:\([^)]*\))?\s*)*'
                       r'(?:(?:public|internal|final|open|abstract|data|private)\s+)*'
                       r'(?:class|object)\s+(\w+)')


def main():
    names = []
    for base in SOURCES:
        for dirpath, _, files in os.walk(base):
            for f in files:
                if not f.endswith(('.kt', '.java')):
                    continue
                text = open(os.path.join(dirpath, f), encoding='utf-8').read()
                package = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
                prefix = package.group(1) + '.' if package else ''
                names += [prefix + m.group(1) for m in ANNOTATED.finditer(text)]
    body = ',\n'.join('        %s::class.java' % n for n in sorted(set(names)))
    text = ('// Written by build/service_registry.py from the @ServiceBinding annotations: do not edit.\n'
            'package service\n\n'
            'internal object ServiceRegistry {\n'
            '    val classes: List<Class<*>> = listOf(\n%s\n    )\n}\n' % body)
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    if not os.path.exists(OUT) or open(OUT, encoding='utf-8').read() != text:
        open(OUT, 'w', encoding='utf-8').write(text)


if __name__ == '__main__':
    main()
