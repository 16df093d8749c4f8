def log = new File(basedir, 'build.log').text
assert log.contains('Found matching toolchain for type properties: {PropertiesToolchain = ( id = wanted, properties = [ it.url = right ] )}')
