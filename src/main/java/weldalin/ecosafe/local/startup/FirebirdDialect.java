package weldalin.ecosafe.local.startup;

/**
 * Диалект Hibernate для базы данных Firebird, который задается свойством hibernate.dialect при
 * локальном подключении (ImportFromFile).
 */
public class FirebirdDialect extends org.hibernate.dialect.FirebirdDialect {
}
