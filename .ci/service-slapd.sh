#!/usr/bin/env bash
# OpenLDAP slapd from Debian on 127.0.0.1:389 with a config dir of its own (no systemd needed):
# suffix dc=vendor,dc=example, ppolicy overlay whose default policy keeps a password history,
# entries from src/main/resources/ldap/base.ldif plus the admin entry the code binds as
# (cn=admin,dc=vendor,dc=example, password $LDAP_ADMIN_PASSWORD). The admin is a plain entry, not
# the rootdn, so the password policy applies to the passwords it sets.
# Idempotent; runs as root. To start afresh: stop slapd (kill the pid in $LDAP_HOME/slapd.pid),
# remove $LDAP_HOME and run this again.
set -euo pipefail
cd "$(dirname "$0")/.."
LDAP_HOME=${LDAP_HOME:-/var/lib/slapd-sync}
LDAP_ADMIN_PASSWORD=${LDAP_ADMIN_PASSWORD:-ldapadmin}
URI=ldap://127.0.0.1:389/
SUFFIX=dc=vendor,dc=example
if [ ! -x /usr/sbin/slapd ] || ! command -v ldapsearch >/dev/null; then
  # no default database from the package, and so no packaged server on every interface
  echo "slapd slapd/no_configuration boolean true" | debconf-set-selections
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y slapd ldap-utils
fi
if [ ! -d "$LDAP_HOME/slapd.d" ]; then
  mkdir -p "$LDAP_HOME/data" "$LDAP_HOME/slapd.d.new"
  /usr/sbin/slapadd -n0 -F "$LDAP_HOME/slapd.d.new" <<EOF
dn: cn=config
objectClass: olcGlobal
cn: config
olcPidFile: $LDAP_HOME/slapd.pid

dn: cn=module{0},cn=config
objectClass: olcModuleList
cn: module{0}
olcModulePath: /usr/lib/ldap
olcModuleLoad: back_mdb
olcModuleLoad: ppolicy

dn: cn=schema,cn=config
objectClass: olcSchemaConfig
cn: schema

include: file:///etc/ldap/schema/core.ldif

include: file:///etc/ldap/schema/cosine.ldif

include: file:///etc/ldap/schema/inetorgperson.ldif

dn: olcDatabase={-1}frontend,cn=config
objectClass: olcDatabaseConfig
objectClass: olcFrontendConfig
olcDatabase: {-1}frontend

dn: olcDatabase={0}config,cn=config
objectClass: olcDatabaseConfig
olcDatabase: {0}config
olcAccess: {0}to * by * none

dn: olcDatabase={1}mdb,cn=config
objectClass: olcDatabaseConfig
objectClass: olcMdbConfig
olcDatabase: {1}mdb
olcSuffix: $SUFFIX
olcDbDirectory: $LDAP_HOME/data
olcDbIndex: objectClass,mail,uid,o eq
olcAccess: {0}to attrs=userPassword by dn.exact="cn=admin,$SUFFIX" write by anonymous auth by * none
olcAccess: {1}to * by dn.exact="cn=admin,$SUFFIX" write by * read

dn: olcOverlay={0}ppolicy,olcDatabase={1}mdb,cn=config
objectClass: olcOverlayConfig
objectClass: olcPPolicyConfig
olcOverlay: {0}ppolicy
olcPPolicyDefault: cn=default,ou=policies,$SUFFIX
olcPPolicyHashCleartext: TRUE
EOF
  { cat src/main/resources/ldap/base.ldif; printf '\ndn: cn=admin,%s\nobjectClass: organizationalRole\nobjectClass: simpleSecurityObject\ncn: admin\nuserPassword: %s\n' \
      "$SUFFIX" "$(/usr/sbin/slappasswd -s "$LDAP_ADMIN_PASSWORD")"; } \
    | /usr/sbin/slapadd -n1 -F "$LDAP_HOME/slapd.d.new"
  mv "$LDAP_HOME/slapd.d.new" "$LDAP_HOME/slapd.d"
fi
answers() { ldapsearch -x -LLL -H "$URI" -b "$SUFFIX" -s base dn >/dev/null 2>&1; }
answers || /usr/sbin/slapd -h "$URI" -F "$LDAP_HOME/slapd.d"
for i in $(seq 1 30); do
  answers && exit 0
  sleep 1
done
echo "slapd did not answer on $URI" >&2
exit 1
