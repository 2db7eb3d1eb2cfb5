package demo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.zkoss.zk.ui.Component;

/**
 * Starts the example: prints each component's id and uuid and the start's responses, then serves
 * one request a line from standard input, printing its responses as one line.
 */
public class Main {
	public static void main(String[] args) throws IOException {
		DemoHost host = new DemoHost();
		System.out.println(host.view.getId() + " " + host.view.getUuid());
		for (Component comp : host.view.getChildren()) {
			System.out.println(comp.getId() + " " + comp.getUuid());
		}
		System.out.println(host.started);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.isBlank()) {
				System.out.println(host.request(line));
			}
		}
	}
}
