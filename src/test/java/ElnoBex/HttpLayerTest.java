package ElnoBex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HttpLayerTest {

	@Test
	void jsonParserFlattensNestedKeys() throws Exception {
		JsonParser parser = new JsonParser(new ParserFactory().create());
		parser.parse("{\"run_id\": 42, \"state\": {\"life_cycle_state\": \"TERMINATED\", \"result_state\": \"SUCCESS\","
				+ " \"state_message\": \"a \\\"q\\\"\\n\"}, \"done\": true, \"gone\": null, \"tasks\": [1, {\"a\": 2}]}", "/json");
		ArrayList items = parser.getResults();
		assertEquals(1, items.size());
		JsonObject item = (JsonObject) items.get(0);
		assertEquals("42", item.getString("run_id"));
		assertEquals("TERMINATED", item.getString("state_life_cycle_state"));
		assertEquals("SUCCESS", item.getString("state_result_state"));
		assertEquals("a \"q\"\n", item.getString("state_state_message"));
		assertEquals("true", item.getString("done"));
		assertNull(item.getString("gone"));
		assertEquals("[1, {\"a\": 2}]", item.getString("tasks"));

		// a root array gives one result per object; a sub-path selects below the root
		parser.parse("[{\"token_info\": {\"token_id\": \"t1\"}}, {\"token_info\": {\"token_id\": \"t2\"}}]", "/json");
		assertEquals("t2", ((JsonObject) parser.getResults().get(1)).getString("token_info_token_id"));
		parser.parse("{\"error\": {\"error_code\": \"RESOURCE_DOES_NOT_EXIST\"}}", "/json/error");
		assertEquals("RESOURCE_DOES_NOT_EXIST", ((JsonObject) parser.getResults().get(0)).getString("error_code"));

		// no body gives no results; broken JSON throws
		parser.parse(null, "/json");
		assertTrue(parser.getResults().isEmpty());
		assertThrows(DataContextException.class, () -> parser.parse("{\"a\": }", "/json"));
	}

	@Test
	void sharedKeySignatureMatchesTheDocumentedStringToSign() throws Exception {
		// Put Block, version 2015-02-21: VERB, Content-Encoding, -Language, -Length, -MD5, -Type, Date,
		// If-Modified-Since, If-Match, If-None-Match, If-Unmodified-Since, Range, canonical x-ms-
		// headers, then /account/container/blob and the query parameters as name:value lines.
		String toSign = "PUT\n\n\n11\n\ntext/plain; charset=UTF-8\n\n\n\n\n\n\n"
				+ "x-ms-date:Sun, 11 Oct 2009 21:49:13 GMT\nx-ms-version:2015-02-21\n"
				+ "/myaccount/mycontainer/dir/blob.csv\nblockid:YmxvY2swMDAwMDAwMDAx\ncomp:block";
		byte[] key = StringUtils.decodeBase64(
				"Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==");
		// expected value computed with openssl dgst -sha256 -mac HMAC
		assertEquals("SharedKey myaccount:qTOfQ8Pn663+i8fGdLG7N7krfn/f2mGi6qMFme9cYuQ=",
				AzureRequestSupport.buildAuthorization("myaccount", key, toSign));
		assertTrue(AzureRequestSupport.currentDate().matches("[A-Z][a-z]{2}, \\d{2} [A-Z][a-z]{2} \\d{4} \\d{2}:\\d{2}:\\d{2} GMT"));
		assertEquals("dir/blob.csv", BlobPaths.buildKey("/dir/", "blob.csv"));
		assertEquals("blob.csv", BlobPaths.buildKey("/", "blob.csv"));
	}

	@Test
	void retriedSendHonoursRetryAfterAndErrorsKeepTheResponse() throws Exception {
		List<String> bodies = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/2.0/dbfs/put", ex -> {
			bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			int status = bodies.size() == 1 ? 503 : 200;
			if (status == 503) ex.getResponseHeaders().add("Retry-After", "2");
			byte[] out = (status == 503 ? "busy" : "{}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.createContext("/api/2.0/dbfs/get-status", ex -> {
			byte[] out = "{\"error_code\":\"RESOURCE_DOES_NOT_EXIST\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(404, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		Path file = Files.createTempFile("upload", ".csv");
		try {
			Files.write(file, "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			HttpRequest request = new HttpRequest(JsonFactory.create(), null);
			request.setUrl(base + "/api/2.0/dbfs/put");
			request.setContentType("multipart/form-data");
			HttpCall call = new HttpCall(request, true);
			call.addParameter("path", "/FileStore/shared_uploads/u/x.csv");
			call.addFile("contents", file.toString());

			InvalidSessionException busy = assertThrows(InvalidSessionException.class, call::send);
			assertEquals(2000, busy.getRetryAfter());
			assertEquals("503", busy.getSource());
			assertEquals(200, call.send());
			assertEquals(2, bodies.size());
			for (String body : bodies) {
				assertTrue(body.contains("name=\"path\"\r\n\r\n/FileStore/shared_uploads/u/x.csv\r\n"));
				assertTrue(body.contains("filename=\"" + file.getFileName() + "\"") && body.contains("a,b\n1,2\n"));
			}

			HttpRequest get = new HttpRequest();
			get.setUrl(base + "/api/2.0/dbfs/get-status?path=/x");
			ResponseReader reader = new ResponseReader();
			DataContextException notFound = assertThrows(DataContextException.class,
					() -> reader.readResponse(new HttpCall(get, false)));
			assertFalse(notFound instanceof InvalidSessionException);
			assertEquals("404", notFound.getSource());
			assertTrue(reader.getLastResponse().contains("RESOURCE_DOES_NOT_EXIST"));
		} finally {
			server.stop(0);
			Files.deleteIfExists(file);
		}
	}
}
