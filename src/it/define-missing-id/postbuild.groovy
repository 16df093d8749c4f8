def log = new File(basedir, 'build.log').text
assert log.contains('Cannot read the toolchains of type "properties": A properties toolchain has no id')
