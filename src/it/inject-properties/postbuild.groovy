def log = new File(basedir, 'build.log').text
assert log.contains('The project property "it.pom.value" is already set to "from-pom"; the toolchain value "from-toolchain" is not injected.')
assert log.contains('[echo] url=jdbc:test name=demo pom=from-pom')
