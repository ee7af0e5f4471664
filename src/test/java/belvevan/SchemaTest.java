package belvevan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvevan.components.Flavor;
import belvevan.i18n.Language;
import belvevan.persistence.Account;

class SchemaTest {

	@Test
	void schemaRunsThroughSqlParserAndAccountIsStored(@TempDir Path dir) throws Exception {
		TestDatabase.create(dir);
		DataManager dataManager = new DataManager();
		Account account = new Account();
		account.setName("Aldo");
		account.setLanguage(Language.english);
		account.setFlavor(Flavor.nexus);
		account.setDefault(true);
		dataManager.save(account);
		dataManager.commit();
		dataManager.close();

		DataManager reopened = new DataManager();
		List<Account> accounts = reopened.getAccounts();
		assertEquals(1, accounts.size());
		assertEquals("Aldo", accounts.get(0).getName());
		assertEquals(Flavor.nexus, accounts.get(0).getFlavor());
		assertEquals(accounts.get(0), reopened.getActiveAccount());
		reopened.close();
	}
}
