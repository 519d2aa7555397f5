// Stand-in for the Instagram API (a server that can't be had), from what the app calls:
// - GET /oauth/authorize/?client_id&redirect_uri&response_type=token: a sign-in stand-in that issues
//   a token at once and redirects to redirect_uri#access_token=...;
// - GET /v1/users/self/media/recent/?access_token=...: the media of the data file, page by page, each
//   page ONE line of JSON with pagination.next_url while more remain; a token it didn't issue is refused;
// - GET /media/<file>: the images in instagram-media/ beside it.
// The app's https URLs stay as they are: the JVM's https.proxyHost/https.proxyPort send CONNECT
// host:443 here, and this relay tunnels api.instagram.com to its own TLS server and any other host to the
// REST API stand-in's https port (REST_API_TLS_PORT, 8084). Both use the self-signed certificate
// (key.pem, cert.pem) that the JVM trusts through javax.net.ssl.trustStore.
// Usage: node instagram-api.js <port> <key.pem> <cert.pem> [data.json]
const http = require('http');
const https = require('https');
const net = require('net');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const [port, keyFile, certFile, dataFile] = process.argv.slice(2);
const data = JSON.parse(fs.readFileSync(dataFile || path.join(__dirname, 'instagram-api.json'), 'utf8'));
const BASE = 'https://api.instagram.com';
const tokens = new Set();

function api(req, res) {
  const url = new URL(req.url, BASE);
  const json = (code, body) => {
    res.writeHead(code, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(body) + '\n');
  };
  if (url.pathname === '/oauth/authorize/') {
    const token = crypto.randomBytes(16).toString('hex');
    tokens.add(token);
    res.writeHead(302, { Location: url.searchParams.get('redirect_uri') + '#access_token=' + token });
    return res.end();
  }
  if (url.pathname === '/v1/users/self/media/recent/') {
    const token = url.searchParams.get('access_token');
    if (!tokens.has(token)) {
      return json(400, { meta: { code: 400, error_type: 'OAuthAccessTokenException', error_message: 'The access_token provided is invalid.' } });
    }
    const start = Number(url.searchParams.get('max_id') || 0);
    const end = start + data.page_size;
    const pagination = end < data.media.length
      ? { next_url: `${BASE}/v1/users/self/media/recent/?access_token=${token}&max_id=${end}` } : {};
    return json(200, {
      pagination,
      data: data.media.slice(start, end).map(file => ({
        user: data.user,
        images: { standard_resolution: { url: `${BASE}/media/${file}`, width: 640, height: 640 } },
      })),
      meta: { code: 200 },
    });
  }
  const file = url.pathname.startsWith('/media/') && path.join(__dirname, 'instagram-media', path.basename(url.pathname));
  if (file && fs.existsSync(file)) {
    res.writeHead(200, { 'Content-Type': 'image/png' });
    return res.end(fs.readFileSync(file));
  }
  json(404, { meta: { code: 404 } });
}

const tls = https.createServer({ key: fs.readFileSync(keyFile), cert: fs.readFileSync(certFile) }, api).listen(0, '127.0.0.1');

const relay = http.createServer((req, res) => {
  res.writeHead(405);
  res.end();
});
relay.on('connect', (req, socket, head) => {
  if (!req.url.endsWith(':443')) {
    socket.end('HTTP/1.1 403 Forbidden\r\n\r\n');
    return;
  }
  const target = req.url === 'api.instagram.com:443' ? tls.address().port : Number(process.env.REST_API_TLS_PORT || 8084);
  const upstream = net.connect(target, '127.0.0.1', () => {
    socket.write('HTTP/1.1 200 Connection Established\r\n\r\n');
    upstream.write(head);
    upstream.pipe(socket);
    socket.pipe(upstream);
  });
  upstream.on('error', () => socket.destroy());
  socket.on('error', () => upstream.destroy());
});
relay.listen(Number(port), '127.0.0.1', () => console.log(`Instagram API stand-in relay on 127.0.0.1:${port}`));
